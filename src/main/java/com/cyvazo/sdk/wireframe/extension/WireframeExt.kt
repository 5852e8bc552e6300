/*
 * Helpers over the Wireframe model, a tree of frames, scenes, windows and nested views with
 * skeletons. They build placeholder wireframes, search or edit the view tree by key, id, class
 * name or id path, wait on view locks, and compute which parts of sensitive views stay visible.
 * They also cut frames to a time range and serialize the whole model to org.json objects. Tree
 * walks are depth-first pre-order, with a view before its subviews and siblings in list order, so
 * a first match is the earliest in that order. Serialization relies on JSONObject.put removing the
 * key when given null, so empty lists, null fields and default values leave their key out.
 */
package com.cyvazo.sdk.wireframe.extension

import android.graphics.Rect
import android.view.View
import com.cyvazo.sdk.common.utils.Colors
import com.cyvazo.sdk.common.utils.Region
import com.cyvazo.sdk.common.utils.extensions.toArgbHexString
import com.cyvazo.sdk.wireframe.ViewKeyProvider
import com.cyvazo.sdk.wireframe.model.Wireframe
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedList
import kotlin.reflect.KClass

/**
 * Wraps the single placeholder frame from Frame.createEmpty in a Wireframe.
 */
internal fun Wireframe.Companion.createEmpty(rect: Rect, time: Long): Wireframe {
    return Wireframe(listOf(Wireframe.Frame.createEmpty(rect, time)))
}

/**
 * The placeholder is one DEVICE scene with one window. Its only content is a single opaque GENERAL
 * skeleton covering the whole rect in a fixed colour; ids and key are empty, orientation is null
 * and there are no subviews.
 */
internal fun Wireframe.Frame.Companion.createEmpty(rect: Rect, time: Long): Wireframe.Frame {
    return Wireframe.Frame(
        scenes = listOf(
            Wireframe.Frame.Scene(
                id = "",
                time = time,
                rect = rect,
                orientation = null,
                type = Wireframe.Frame.Scene.Type.DEVICE,
                windows = listOf(
                    Wireframe.Frame.Scene.Window(
                        id = "",
                        rect = rect,
                        skeletons = listOf(
                            Wireframe.Frame.Scene.Window.View.Skeleton(
                                type = Wireframe.Frame.Scene.Window.View.Skeleton.Type.GENERAL,
                                colors = Colors(-8616297),
                                radius = 0,
                                rect = rect,
                                clipRect = null,
                                flags = null,
                                isOpaque = true
                            )
                        ),
                        subviews = null,
                        key = "",
                    )
                )
            )
        )
    )
}

/**
 * Only the first scene of each frame is compared, and a frame with no scenes is never the same as
 * anything, not even another frame with no scenes. Scene id and time are ignored, so two captures
 * at different times with equal rect, type, orientation and windows count as the same.
 */
internal fun Wireframe.Frame.isSame(frame: Wireframe.Frame): Boolean {
    val thisScene = scenes.firstOrNull() ?: return false
    val otherScene = frame.scenes.firstOrNull() ?: return false

    if (thisScene.rect != otherScene.rect) return false
    if (thisScene.type != otherScene.type) return false
    if (thisScene.orientation != otherScene.orientation) return false

    return thisScene.windows == otherScene.windows
}

/**
 * Depth-first search that returns the first view whose key matches. A view is checked before its
 * subviews, and a whole subtree is searched before the next sibling; a matching view's own
 * subviews are not searched.
 */
private fun findViewByKey(
    views: List<Wireframe.Frame.Scene.Window.View>,
    key: String
): Wireframe.Frame.Scene.Window.View? {
    for (view in views) {
        when {
            view.key == key -> return view
            view.subviews != null -> {
                val match = findViewByKey(view.subviews, key)
                if (match != null) return match
            }
        }
    }
    return null
}

internal fun Wireframe.Frame.Scene.Window.findViewByInstance(view: View): Wireframe.Frame.Scene.Window.View? {
    val subviews = this.subviews ?: return null
    // The tree stores keys, not View objects, so the live view is first turned into its key.
    val viewKey = ViewKeyProvider.keyOf(view)
    return findViewByKey(subviews, viewKey)
}

internal fun Wireframe.Frame.findViewByInstance(view: View): Wireframe.Frame.Scene.Window.View? {
    // Scenes and windows are tried in order. The first non-null result returns from the whole
    // function, while a null result moves on to the next window.
    scenes.forEach { scene ->
        scene.windows.forEach { window ->
            return window.findViewByInstance(view) ?: return@forEach
        }
    }

    return null
}

/**
 * Every frame is visited even after one reports waiting, so all locks in the wireframe are waited
 * on; the result is true if any frame had a lock.
 */
internal fun Wireframe.waitToFinish(): Boolean {
    var waited = false

    for (i in frames.indices) {
        if (frames[i].waitToFinish()) waited = true
    }

    return waited
}

/**
 * All windows of all scenes are visited, and the result is true if any of them waited.
 */
internal fun Wireframe.Frame.waitToFinish(): Boolean {
    var waited = false

    for (i in scenes.indices) {
        val windows = scenes[i].windows

        for (j in windows.indices) {
            if (windows[j].waitToFinish()) waited = true
        }
    }

    return waited
}

/**
 * Views without a lock are skipped. waitToUnlock is called on each locked view in pre-order, one
 * after another, and the result says whether there was at least one.
 */
internal fun Wireframe.Frame.Scene.Window.waitToFinish(): Boolean {
    var waited = false

    forEachView {
        val lock = it.lock ?: return@forEachView
        lock.waitToUnlock()
        waited = true
    }

    return waited
}

/**
 * Replaces only the first descendant, in pre-order, whose id matches, writing into the parent's
 * subviews list in place; this view's own id is not checked. It returns true as soon as one
 * replacement is made, so later views with the same id stay untouched.
 */
internal fun Wireframe.Frame.Scene.Window.View.replaceSubviewById(
    id: String,
    replacement: Wireframe.Frame.Scene.Window.View
): Boolean {
    val subviews = this.subviews ?: return false

    for (i in subviews.indices) {
        val subview = subviews[i]

        when {
            subview.id == id -> {
                subviews[i] = replacement
                return true
            }

            // Recursion into a subview's children runs only when that subview did not match.
            subview.replaceSubviewById(id, replacement) -> return true
        }
    }

    return false
}

/**
 * Removes in place every descendant, at any depth, for which predicate is true.
 */
internal fun Wireframe.Frame.Scene.Window.View.removeViewsMatching(predicate: (Wireframe.Frame.Scene.Window.View) -> Boolean) {
    val views = subviews ?: return

    var i = 0
    // The index is managed by hand because a removal shifts later items left. With [A, B, C] and A
    // matching at i = 0, A is removed, i drops to -1, and the i++ below brings it back to 0, which
    // now holds B.
    while (i < views.size) {
        val view = views[i]
        if (predicate(view)) {
            views.removeAt(i)
            // the next view moved to this index
            i--
        }
        view.removeViewsMatching(predicate)

        i++
    }
}

/**
 * Appends to the caller's list every view in pre-order whose typename matches exactly, including
 * matches nested under other matches.
 */
private fun collectViewsByTypename(
    typename: String,
    views: List<Wireframe.Frame.Scene.Window.View>,
    result: MutableList<Wireframe.Frame.Scene.Window.View>
) {
    for (view in views) {
        if (view.typename == typename) result.add(view)
        view.subviews?.let { collectViewsByTypename(typename, it, result) }
    }
}

/**
 * The optional result parameter lets several windows collect into one list, and that same list is
 * returned.
 */
internal fun <T : View> Wireframe.Frame.Scene.Window.findViewsByClass(clazz: KClass<T>, result: MutableList<Wireframe.Frame.Scene.Window.View> = mutableListOf()): MutableList<Wireframe.Frame.Scene.Window.View> {
    val subviews = this.subviews ?: return result
    // The match is on the JVM class name, so subclasses, which have their own name, are not
    // included. Nested classes use the '$' form, e.g. Outer$Inner.
    val typename = clazz.java.name

    collectViewsByTypename(typename, subviews, result)

    return result
}

/**
 * All windows of all scenes append to one shared list, in scene then window order.
 */
internal fun <T : View> Wireframe.Frame.findViewsByClass(clazz: KClass<T>, result: MutableList<Wireframe.Frame.Scene.Window.View> = mutableListOf()): MutableList<Wireframe.Frame.Scene.Window.View> {
    scenes.forEach { scene ->
        scene.windows.forEach { window ->
            window.findViewsByClass(clazz, result)
        }
    }

    return result
}

/**
 * Works like collectViewsByTypename but matches on id; an id may occur more than once, so all
 * matches are kept.
 */
private fun collectViewsById(
    id: String,
    views: List<Wireframe.Frame.Scene.Window.View>,
    result: MutableList<Wireframe.Frame.Scene.Window.View>
) {
    for (view in views) {
        if (view.id == id) result.add(view)
        view.subviews?.let { collectViewsById(id, it, result) }
    }
}

internal fun Wireframe.Frame.Scene.Window.findViewsById(viewId: String, result: MutableList<Wireframe.Frame.Scene.Window.View> = mutableListOf()): MutableList<Wireframe.Frame.Scene.Window.View> {
    val subviews = this.subviews ?: return result

    collectViewsById(viewId, subviews, result)

    return result
}

/**
 * Gathers the matches from every window of every scene into one list.
 */
internal fun Wireframe.Frame.findViewsById(viewId: String, result: MutableList<Wireframe.Frame.Scene.Window.View> = mutableListOf()): MutableList<Wireframe.Frame.Scene.Window.View> {
    scenes.forEach { scene ->
        scene.windows.forEach { window ->
            window.findViewsById(viewId, result)
        }
    }

    return result
}

/**
 * The given view's key is compared with each window's own key, not with the keys of views inside
 * the window. The first match in scene then window order wins.
 */
internal fun Wireframe.Frame.findWindow(view: View): Wireframe.Frame.Scene.Window? {
    val windowKey = ViewKeyProvider.keyOf(view)

    for (i in scenes.indices) {
        val scene = scenes[i]
        for (j in scene.windows.indices) {
            val window = scene.windows[j]
            if (window.key == windowKey) return window
        }
    }

    return null
}

/**
 * Return sensitive views [Rect]s which are actually visible, because they are not obscured
 * by other opaque views
 */
internal fun Wireframe.Frame.Scene.Window.calcSensitiveViewsVisibleRects(): Map<String, List<Rect>> {
    // Results are keyed by view key, so two sensitive views that share a key keep only the later
    // one's rects.
    val viewKeyToRects = HashMap<String, List<Rect>>()

    if (subviews == null) return viewKeyToRects

    // This is a region which will contain view drawing (with clipped rects), every subview can clip
    // this region, so on a subviewX.rect, only the visible part will be kept, e.g. view rect could
    // ba behind view above which would make it only partially visible
    val visibleClip = Region()

    // Each sensitive view, in pre-order, gets its own pass over the whole tree. One Region is
    // shared by all passes, which is why it is reset first each time.
    forEachView {
        if (!it.isSensitive()) return@forEachView
        viewKeyToRects[it.key] = if (subviews == null) listOf()
        else {
            // Reset this region, as a very first step, so it can be reused later
            visibleClip.reset()

            // After this call the region holds the view's rect, trimmed to its ancestors' rects
            // and without the opaque skeletons of views visited after it.
            clipRegionToView(subviews, it.key, visibleClip)
            // Clipping to the window rect drops any part of the view that lies outside the window.
            visibleClip.clip(rect)
            visibleClip.result
        }.toList()
    }

    return viewKeyToRects
}

/**
 * Walks the tree in list order and returns true if the view with viewKey lies in this subtree.
 * Until that view is reached the region has no area, so the hasArea checks stop earlier views, and
 * the target's own skeletons, from clipping anything. Example: a target rect (0,0,100,100), then a
 * later sibling with an opaque skeleton at (50,0,100,100), leaves (0,0,50,100).
 */
private fun clipRegionToView(
    subviews: List<Wireframe.Frame.Scene.Window.View>,
    viewKey: String,
    visibleClip: Region
): Boolean {
    var didFind = false

    for (i in subviews.indices) {
        val subview = subviews[i]

        // Both background and foreground skeletons count, but non-opaque ones are skipped because
        // content behind them still shows.
        if (subview.skeletons != null && visibleClip.hasArea()) {
            for (j in 0 until subview.skeletons.size) {
                val skeleton = subview.skeletons[j]
                if (!skeleton.isOpaque) continue
                visibleClip.clipOut(skeleton.rect)
            }
        }
        if (subview.foregroundSkeletons != null && visibleClip.hasArea()) {
            for (j in 0 until subview.foregroundSkeletons.size) {
                val skeleton = subview.foregroundSkeletons[j]
                if (!skeleton.isOpaque) continue
                visibleClip.clipOut(skeleton.rect)
            }
        }

        when {
            // the found view adds its area, opaque skeletons of views after it clip it out
            subview.key == viewKey -> {
                // The target's subviews are not walked, so its own children never hide it.
                visibleClip.addArea(subview.rect)
                didFind = true
            }
            subview.subviews != null ->
                if (clipRegionToView(subview.subviews, viewKey, visibleClip)) {
                    // The target lies inside this subview, so the region is limited to the
                    // subview's rect and an ancestor's bounds trim what the target shows.
                    visibleClip.clip(subview.rect)
                    didFind = true
                }
        }
    }

    return didFind
}

/**
 * Visits every view without stopping early. The result is true when no view is marked
 * non-deterministic, including for a window without subviews.
 */
internal fun Wireframe.Frame.Scene.Window.isDrawDeterministic(): Boolean {
    var isDeterministic = true
    forEachView { if (!it.isDeterministic) isDeterministic = false }
    return isDeterministic
}

/**
 * A view is passed to consumer before its subviews, with siblings in list order. The window's own
 * skeletons are not visited, and the nesting depth sets the recursion depth.
 */
internal fun Wireframe.Frame.Scene.Window.forEachView(consumer: (Wireframe.Frame.Scene.Window.View) -> Unit) {
    fun visit(subview: Wireframe.Frame.Scene.Window.View) {
        consumer(subview)
        subview.subviews?.forEach(::visit)
    }

    subviews?.forEach(::visit)
}

/**
 * Android's Rect.union sets an empty rect to the first rect it gets and then grows it to the
 * bounding box. For example, (0,0,100,200) and (100,0,300,200) give (0,0,300,200); with no scenes
 * the result stays (0,0,0,0).
 */
internal fun Wireframe.Frame.getRect(): Rect {
    val rect = Rect()

    for (i in 0 until scenes.size) {
        rect.union(scenes[i].rect)
    }

    return rect
}

/**
 * first() throws NoSuchElementException for a frame without scenes.
 */
internal fun Wireframe.Frame.getTime(): Long {
    return scenes.first().time
}

/**
 * Returns null for an empty list, so put drops the key instead of writing an empty array.
 */
private fun <T> toJSONArray(list: List<T>, transform: (x: T) -> JSONObject): JSONArray? {
    return if (list.isEmpty()) null else JSONArray(list.map(transform))
}

/**
 * Left 10, top 20, right 110 and bottom 70 give x 10, y 20, w 100, h 50.
 */
private fun rectToJSONObject(rect: Rect) =
    JSONObject()
        .put("x", rect.left)
        .put("y", rect.top)
        .put("w", rect.width())
        .put("h", rect.height())

/**
 * Orientation and type become fixed integer codes; a null orientation or an empty windows list
 * leaves that key out.
 */
internal fun Wireframe.Frame.Scene.toJSONObject() =
    JSONObject()
        .put("id", id)
        .put("time", time)
        .put("rect", rectToJSONObject(rect))
        .put("orientation", when (orientation) {
            Wireframe.Frame.Scene.Orientation.PORTRAIT -> 0
            Wireframe.Frame.Scene.Orientation.PORTRAIT_REVERSED -> 1
            Wireframe.Frame.Scene.Orientation.LANDSCAPE -> 2
            Wireframe.Frame.Scene.Orientation.LANDSCAPE_REVERSED -> 3
            null -> null
        })
        .put("type", when (type) {
            Wireframe.Frame.Scene.Type.DEVICE -> 0
            Wireframe.Frame.Scene.Type.MIRRORED -> 1
            Wireframe.Frame.Scene.Type.CONNECTED -> 2
        })
        .put("windows", toJSONArray(windows) { it.toJSONObject() })

/**
 * @throws IllegalArgumentException if startTime is higher than endTime
 */
internal fun Wireframe.Companion.create(frames: List<Wireframe.Frame>, startTime: Long = 0, endTime: Long = Long.MAX_VALUE, fillEdges: Boolean = true): Wireframe {
    // The frames must also be sorted by their first scene's time, because the loop below stops at
    // the first frame past endTime.
    require(startTime <= endTime) { "Argument startTime '$startTime' can not be higher than endTime '$endTime'" }

    // A LinkedList, so edge frames can be added at the front with addFirst.
    val resultFrames = LinkedList<Wireframe.Frame>()

    // Each kept frame keeps only its first scene, with time made relative to startTime. Example:
    // startTime 1000, endTime 5000 and frames at 500, 1500, 3000, 6000 skip 500, keep 1500 and
    // 3000 as 500 and 2000, and stop at 6000.
    for (i in frames.indices) {
        val singleFrameFirstScene = frames[i].scenes.first()

        if (singleFrameFirstScene.time >= startTime) {
            if (singleFrameFirstScene.time > endTime) break

            val sceneWithTimeOffset = singleFrameFirstScene.copy(
                time = singleFrameFirstScene.time - startTime
            )

            resultFrames.add(Wireframe.Frame(listOf(sceneWithTimeOffset)))
        }
    }

    // fallback for cases, when no frame lies between startTime and endTime
    if (resultFrames.isEmpty()) {
        // find last frame at or before startTime if any
        val frameBeforeStartTime = frames.findLast { it.scenes.first().time <= startTime }
        // If this also finds nothing, e.g. every frame is after endTime, the result stays empty
        // and the edge filling below is skipped.
        val sceneBeforeStartTime = frameBeforeStartTime?.scenes?.first()

        if (sceneBeforeStartTime != null) {
            resultFrames.addFirst(Wireframe.Frame(listOf(sceneBeforeStartTime.copy(time = 0))))
        }
    }

    // Padding makes the result run from 0 to endTime - startTime. In the example, the first kept
    // time 500 is not 0, so the frame at 500 is added at 0. The duration is 4000, so the last
    // scene is repeated at 4000, giving times 0, 500, 2000, 4000.
    if (fillEdges && resultFrames.isNotEmpty()) {
        val firstScene = resultFrames.first().scenes.first()
        // lastScene is read before anything is added at the front, so it is the last scene from
        // the steps above.
        val lastScene = resultFrames.last().scenes.first()

        if (firstScene.time != 0L) {
            // find last frame at or before startTime if any, otherwise use firstScene
            val frameBeforeStartTime = frames.findLast { it.scenes.first().time <= startTime }
            val sceneBeforeStartTime = frameBeforeStartTime?.scenes?.first()

            resultFrames.addFirst(
                Wireframe.Frame(
                    listOf(
                        (sceneBeforeStartTime ?: firstScene).copy(time = 0)
                    )
                )
            )
        }

        val duration = endTime - startTime
        // With the default endTime, the duration is Long.MAX_VALUE - startTime, and the closing
        // frame gets that time.
        if (lastScene.time != duration) {
            resultFrames.add(Wireframe.Frame(listOf(lastScene.copy(time = duration))))
        }
    }

    return Wireframe(resultFrames)
}

/**
 * A frame without scenes yields an empty object.
 */
internal fun Wireframe.Frame.toJSONObject() =
    JSONObject()
        .put("scenes", toJSONArray(scenes) { it.toJSONObject() })

private fun Wireframe.Frame.Scene.Window.View.toJSONObject(): JSONObject {
    // Skeletons, foreground skeletons and subviews nest recursively, so JSON depth follows the
    // view tree. focus is written only when true and alpha only when it differs from 1.0.
    return JSONObject()
        .put("id", id)
        .put("name", name)
        .put("typename", typename)
        .put("rect", rectToJSONObject(rect))
        .put("type", when (type) {
            Wireframe.Frame.Scene.Window.View.Type.TEXT -> 1
            Wireframe.Frame.Scene.Window.View.Type.IMAGE -> 2
            Wireframe.Frame.Scene.Window.View.Type.AREA -> 3
            Wireframe.Frame.Scene.Window.View.Type.DIMMING -> 4
            Wireframe.Frame.Scene.Window.View.Type.VISUAL_EFFECT -> 5
            Wireframe.Frame.Scene.Window.View.Type.WEB_VIEW -> 6
            Wireframe.Frame.Scene.Window.View.Type.MAP -> 7
            Wireframe.Frame.Scene.Window.View.Type.TAP_BAR -> 8
            Wireframe.Frame.Scene.Window.View.Type.POPOVER -> 9
            Wireframe.Frame.Scene.Window.View.Type.DATE_PICKER -> 10
            Wireframe.Frame.Scene.Window.View.Type.TIME_PICKER -> 11
            Wireframe.Frame.Scene.Window.View.Type.PROGRESS -> 12
            Wireframe.Frame.Scene.Window.View.Type.SPINNING_WHEEL -> 13
            Wireframe.Frame.Scene.Window.View.Type.VIDEO -> 14
            Wireframe.Frame.Scene.Window.View.Type.SURFACE -> 15
            Wireframe.Frame.Scene.Window.View.Type.BUTTON -> 16
            Wireframe.Frame.Scene.Window.View.Type.SPINNER -> 17
            Wireframe.Frame.Scene.Window.View.Type.AD -> 18
            Wireframe.Frame.Scene.Window.View.Type.CHIP -> 19
            null -> null
        })
        .put("focus", hasFocus.takeIf { it })
        .put("offset", offset?.let { JSONObject().put("x", it.x).put("y", it.y) })
        .put("alpha", alpha.takeIf { it != 1.0f })
        .put("skeletons", skeletons?.let { toJSONArray(it) { skeleton -> skeleton.toJSONObject() } })
        .put("foregroundSkeletons", foregroundSkeletons?.let { toJSONArray(it) { skeleton -> skeleton.toJSONObject() } })
        .put("subviews", subviews?.let { toJSONArray(it) { subview -> subview.toJSONObject() } })
}

/**
 * Unlike views, a window writes no key, only id, rect, skeletons and subviews.
 */
private fun Wireframe.Frame.Scene.Window.toJSONObject() =
    JSONObject()
        .put("id", id)
        .put("rect", rectToJSONObject(rect))
        .put("skeletons", skeletons?.let { toJSONArray(it) { skeleton -> skeleton.toJSONObject() } })
        .put("subviews", subviews?.let { toJSONArray(it) { subview -> subview.toJSONObject() } })

/**
 * A GENERAL type and a zero radius are left out; TEXT is written as "text".
 */
private fun Wireframe.Frame.Scene.Window.View.Skeleton.toJSONObject(): JSONObject {
    // colors as columns of ARGB hex strings
    val colorsArray = JSONArray()
    // The outer array is indexed by x and each inner one by y, so a grid 2 wide and 3 high gives
    // two arrays of three strings each.
    for (x in 0 until colors.width) {
        val column = JSONArray()
        colorsArray.put(column)
        for (y in 0 until colors.height) {
            column.put(colors.get(x, y).toArgbHexString())
        }
    }

    return JSONObject()
        .put("type", when (type) {
            Wireframe.Frame.Scene.Window.View.Skeleton.Type.GENERAL -> null
            Wireframe.Frame.Scene.Window.View.Skeleton.Type.TEXT -> "text"
        })
        .put("colors", colorsArray)
        .put("radius", radius.takeIf { it != 0 })
        .put("rect", rectToJSONObject(rect))
        .put("clipRect", clipRect?.let { rectToJSONObject(it) })
        .put("flags", flags?.let {
            // A flags object with a null shadow is still written, as an empty object, because put
            // drops only the shadow key.
            JSONObject().put("shadow", when (it.shadow) {
                Wireframe.Frame.Scene.Window.View.Skeleton.Flags.Shadow.LIGHT -> "light"
                Wireframe.Frame.Scene.Window.View.Skeleton.Flags.Shadow.DARK -> "dark"
                null -> null
            })
        })
}

/**
 * The frames key is left out when there are no frames.
 */
internal fun Wireframe.toJSONObject() =
    JSONObject()
        .put("version", version)
        .put("frames", toJSONArray(frames) { it.toJSONObject() })

/**
 * Finds the view at the given path of view ids separated by '/'.
 *
 * If the path can not be followed to its end, null is returned, unless [allowPartialMatch]
 * is set and a view found after the first path slice has no subviews; then that view is returned.
 */
internal fun Wireframe.Frame.Scene.Window.findViewByPath(
    path: String, allowPartialMatch: Boolean = false
): Wireframe.Frame.Scene.Window.View? {
    // Each slice picks the first direct child with that id, one level per slice, and ids are not
    // searched deeper. For "a/b/c", a must be a direct subview of the window, b of a, and c of b.
    val children = this.subviews ?: return null

    // split always yields at least one slice, so the loop returns by the last slice and the final
    // return null is not reached.
    val pathSlices = path.split("/")
    var subviews: List<Wireframe.Frame.Scene.Window.View> = children

    for ((index, slice) in pathSlices.withIndex()) {
        val currentView = subviews.find { it.id == slice }

        // On the last slice, the lookup result is the answer whether or not it is null.
        if (index == pathSlices.lastIndex) return currentView

        // A missing view, or one without subviews, ends the walk early. With allowPartialMatch it
        // returns currentView, which is null when the slice was not found, and on the first slice
        // the result is always null. Example: for "a/b/c" where b has no subviews, the result is b
        // with allowPartialMatch and null without it.
        subviews = currentView?.subviews ?: run {
            return if (allowPartialMatch && index > 0) currentView else null
        }
    }

    return null
}
