/*
 * Fixed ARGB colour palette plus special marker values, held as Ints.
 */
package com.briderio.trenotes

object StdColours{
    /**
     * Hex literals above Int.MAX_VALUE are Long, so toInt() keeps the bit pattern as a negative
     * Int. COLOURAUTO and DEFAULTCOLOUR are equal, so code comparing against them cannot tell them
     * apart.
     */
    const val COLOURAUTO = 0xFF000000.toInt()
    const val DEFAULTCOLOUR = 0xFF000000.toInt()
    const val COLOURANY = 0xFF000001.toInt()

    /**
     * The palette is indexed by position, and index 0 holds DEFAULTCOLOUR.
     */
    val colourValues = intArrayOf(
        DEFAULTCOLOUR,
        0xFF0000FF.toInt(),
        0xFF000080.toInt(),
        0xFF0080FF.toInt(),
        0xFF000040.toInt(),
        0xFFFF0000.toInt(),
        0xFF800000.toInt(),
        0xFFFF00FF.toInt(),
        0xFFFFAAFF.toInt(),
        0xFF8080C0.toInt(),
        0xFF400040.toInt(),
        0xFF80FFFF.toInt(),
        0xFFFF8000.toInt(),
        0xFF804000.toInt(),
        0xFF00FF00.toInt(),
        0xFF008000.toInt(),
        0xFF408080.toInt(),
        0xFF808000.toInt(),
        0xFFF0F000.toInt(),
        0xFFB9C6F0.toInt(),
        0xFF8080FF.toInt(),
        0xFFFF80C0.toInt(),
        0xFFFFCC66.toInt(),
        0xFF666699.toInt(),
        0xFFB4E2FF.toInt(),
        0xFF66CC33.toInt(),
        0xFFB2FFB2.toInt(),
        0xFFCCCCFF.toInt(),
        0xFF8E33B4.toInt(),
        0xFF8E6081.toInt(),
        0xFFB4349E.toInt(),
        0xFFD48200.toInt(),
        0xFF7ECA7E.toInt(),
        0xFF646464.toInt(),
        0xFFFA4676.toInt(),
        0xFF004000.toInt(),
    )
}
