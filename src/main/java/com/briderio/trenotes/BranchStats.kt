package com.briderio.trenotes

/**
 * Statistic results of progress states
 */

class BranchStats {
    /**
     * All three counts start at zero.
     */
    var countNotStarted = 0

    var countInProgress = 0

    var countDone = 0
}
