package com.cyvazo.sdk.common.utils

import android.graphics.Rect

/**
 * An area made of non-overlapping rects.
 */
class Region {

    /**
     * The rects that make up the area.
     */
    val result = ArrayList<Rect>()

    /**
     * Only the parts of rect that are not already covered are added, so the rects never overlap.
     */
    fun addArea(rect: Rect) {
        var pieces = listOf(rect)
        // Each existing rect cuts every piece left over from the rects before it.
        result.forEach { existing -> pieces = pieces.flatMap { subtract(it, existing) } }
        result.addAll(pieces.filterNot { it.isEmpty })
    }

    /**
     * Removes the part that [rect] covers, splitting the rects it overlaps.
     */
    fun clipOut(rect: Rect) {
        val pieces = result.flatMap { subtract(it, rect) }
        result.clear()
        result.addAll(pieces)
    }

    /**
     * Keeps only what lies inside [rect].
     */
    fun clip(rect: Rect) {
        // Rect.intersect narrows the copy in place and returns false when the two do not meet.
        val pieces = result.mapNotNull { Rect(it).takeIf { piece -> piece.intersect(rect) && !piece.isEmpty } }
        result.clear()
        result.addAll(pieces)
    }

    fun hasArea(): Boolean = result.isNotEmpty()

    fun reset() {
        result.clear()
    }

    /**
     * The parts of [rect] outside [cut]: up to one band above, one below, and one on each side.
     */
    private fun subtract(rect: Rect, cut: Rect): List<Rect> {
        // Rect.intersects is strict, so a rect that only touches cut along an edge is kept whole.
        if (!Rect.intersects(rect, cut)) return listOf(rect)

        // For rect 0,0,10,10 and cut 5,5,20,20 this gives a top band 0,0,10,5 and a left piece
        // 0,5,5,10.
        val top = maxOf(rect.top, cut.top)
        val bottom = minOf(rect.bottom, cut.bottom)
        return listOf(
            Rect(rect.left, rect.top, rect.right, top),
            Rect(rect.left, bottom, rect.right, rect.bottom),
            Rect(rect.left, top, maxOf(rect.left, cut.left), bottom),
            Rect(minOf(rect.right, cut.right), top, rect.right, bottom)
        ).filterNot { it.isEmpty }
    }
}
