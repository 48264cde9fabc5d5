package com.briderio.trenotes

/**
 * Statistic results of progress states
 */

class BranchStats {
    /**
     * All three counts start at zero.
     */
    var CountNotStarted= 0

    var CountInProgress = 0

    var CountDone = 0
}
