package com.cyvazo.sdk.common.utils

/**
 * A width x height grid of ARGB colours, stored row by row; equal by content.
 */
class Colors(val width: Int, val height: Int, private val colors: IntArray) {

    /**
     * A single cell holding one colour.
     */
    constructor(color: Int) : this(1, 1, intArrayOf(color))

    /**
     * Row by row: with width 3, x 1 and y 2 is index 2 * 3 + 1 = 7.
     */
    fun get(x: Int, y: Int): Int = colors[y * width + x]

    override fun equals(other: Any?): Boolean =
        other is Colors && width == other.width && height == other.height && colors.contentEquals(other.colors)

    override fun hashCode(): Int = 31 * (31 * width + height) + colors.contentHashCode()
}
