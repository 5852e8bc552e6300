/*
 * Exercises the Wireframe model's builders, lookups, edits, JSON output and lock waiting under
 * Robolectric. The model trees are built by hand through small helpers, not captured from real
 * views. The view helper fills every ViewModel field with fixed defaults, so each test sets only
 * what it checks. The window and frame helpers wrap those views into a single-scene Frame on a
 * 100x200 screen. Real Android views are created only where the model is matched to them through
 * ViewKeyProvider keys. A background thread releases a view lock to test waitToFinish.
 */
package com.cyvazo.sdk.wireframe.extension

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.cyvazo.sdk.common.utils.Colors
import com.cyvazo.sdk.wireframe.ViewKeyProvider
import com.cyvazo.sdk.wireframe.model.Wireframe
import com.cyvazo.sdk.wireframe.model.Wireframe.Frame
import com.cyvazo.sdk.wireframe.model.Wireframe.Frame.Scene
import com.cyvazo.sdk.wireframe.model.Wireframe.Frame.Scene.Window
import com.cyvazo.sdk.wireframe.model.Wireframe.Frame.Scene.Window.View.Skeleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import com.cyvazo.sdk.wireframe.model.Wireframe.Frame.Scene.Window.View as ViewModel

@RunWith(RobolectricTestRunner::class)
class WireframeExtTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val screen = Rect(0, 0, 100, 200)

    /**
     * The key defaults to the id, so views only match a real Android view when a ViewKeyProvider
     * key is passed in explicitly.
     */
    private fun view(
        id: String,
        rect: Rect = Rect(0, 0, 10, 10),
        key: String = id,
        typename: String = View::class.java.name,
        skeletons: List<Skeleton>? = null,
        subviews: MutableList<ViewModel>? = null,
        isDeterministic: Boolean = true,
        sensitive: Boolean = false
    ) = ViewModel(
        id = id, name = null, typename = typename, rect = rect, type = null, hasFocus = false,
        offset = null, alpha = 1f, skeletons = skeletons, foregroundSkeletons = null,
        subviews = subviews, key = key, isDeterministic = isDeterministic, sensitive = sensitive
    )

    private fun skeleton(rect: Rect, isOpaque: Boolean) =
        Skeleton(Skeleton.Type.GENERAL, Colors(-1), 0, rect, null, null, isOpaque)

    private fun window(vararg subviews: ViewModel, key: String = "w") =
        Window("w", screen, null, subviews.toMutableList(), key)

    /**
     * Builds a Frame with exactly one DEVICE scene, so the scene's id and time identify the frame
     * in the range tests.
     */
    private fun frame(id: String, time: Long, vararg windows: Window) =
        Frame(listOf(Scene(id, time, screen, null, Scene.Type.DEVICE, windows.toList())))

    @Test
    fun createsWireframesWithinATimeRange() {
        // An empty wireframe holds one frame with one scene at the given time. Its single window
        // carries one skeleton that covers the whole screen.
        val empty = Wireframe.createEmpty(screen, 5).frames.single().scenes.single()
        assertEquals(5L, empty.time)
        assertEquals(screen, empty.windows.single().skeletons!!.single().rect)

        val frames = listOf(frame("a", 100), frame("b", 200), frame("c", 300))

        // Source frames sit at 100, 200 and 300, and the range is 150 to 350. Frame a, from before
        // the start, is placed at 0; b lands at 200-150=50 and c at 150. Then c is repeated at the
        // end, 350-150=200.
        val inRange = Wireframe.create(frames, startTime = 150, endTime = 350)
        assertEquals(listOf(0L, 50L, 150L, 200L), inRange.frames.map { it.getTime() })
        assertEquals(listOf("a", "b", "c", "c"), inRange.frames.map { it.scenes.single().id })

        // When the range starts after every frame, the last frame c fills it, at 0 and again at
        // 500-400=100.
        val afterAll = Wireframe.create(frames, startTime = 400, endTime = 500)
        assertEquals(listOf(0L, 100L), afterAll.frames.map { it.getTime() })
        assertEquals(listOf("c", "c"), afterAll.frames.map { it.scenes.single().id })

        assertThrows(IllegalArgumentException::class.java) { Wireframe.create(frames, startTime = 10, endTime = 5) }
    }

    @Test
    fun comparesAndMeasuresFrames() {
        val frame = Frame.createEmpty(Rect(0, 0, 10, 10), 1)
        // isSame ignores scene time but compares the rect. Two frames without scenes are not
        // treated as the same.
        assertTrue(frame.isSame(Frame.createEmpty(Rect(0, 0, 10, 10), 2)))
        assertFalse(frame.isSame(Frame.createEmpty(Rect(0, 0, 10, 20), 1)))
        assertFalse(Frame(listOf()).isSame(Frame(listOf())))

        val twoScenes = Frame(
            listOf(
                Scene("a", 7, Rect(0, 0, 10, 10), null, Scene.Type.DEVICE, listOf()),
                Scene("b", 9, Rect(20, 20, 30, 40), null, Scene.Type.CONNECTED, listOf())
            )
        )
        // The frame rect is the union of the scene rects, (0,0,10,10) with (20,20,30,40). getTime
        // gives 7 here.
        assertEquals(Rect(0, 0, 30, 40), twoScenes.getRect())
        assertEquals(7L, twoScenes.getTime())
    }

    @Test
    fun serialisesNestedWireframesToJson() {
        val textSkeleton = Skeleton(
            Skeleton.Type.TEXT, Colors(2, 1, intArrayOf(0xFF112233.toInt(), 0x80FFFFFF.toInt())), 4,
            Rect(1, 2, 11, 22), null, Skeleton.Flags(Skeleton.Flags.Shadow.DARK), true
        )
        val parent = view("parent", skeletons = listOf(), subviews = mutableListOf(view("child", skeletons = listOf(textSkeleton))))
        val scene = Scene("s", 7, screen, Scene.Orientation.LANDSCAPE, Scene.Type.MIRRORED, listOf(window(parent)))

        val json = Wireframe(listOf(Frame(listOf(scene)))).toJSONObject()
        val sceneJson = json.getJSONArray("frames").getJSONObject(0).getJSONArray("scenes").getJSONObject(0)
        // LANDSCAPE is written as orientation 2 and MIRRORED as type 1.
        assertEquals(2, sceneJson.getInt("orientation"))
        assertEquals(1, sceneJson.getInt("type"))

        val parentJson = sceneJson.getJSONArray("windows").getJSONObject(0).getJSONArray("subviews").getJSONObject(0)
        // The parent's empty skeleton list and its default alpha of 1 are left out of the JSON
        // entirely.
        assertFalse(parentJson.has("skeletons"))
        assertFalse(parentJson.has("alpha"))
        val skeletonJson = parentJson.getJSONArray("subviews").getJSONObject(0).getJSONArray("skeletons").getJSONObject(0)
        assertEquals("text", skeletonJson.getString("type"))
        // Each color is written as an uppercase #AARRGGBB string, placed inside its own nested
        // array.
        assertEquals("#FF112233", skeletonJson.getJSONArray("colors").getJSONArray(0).getString(0))
        assertEquals("#80FFFFFF", skeletonJson.getJSONArray("colors").getJSONArray(1).getString(0))
        assertEquals(4, skeletonJson.getInt("radius"))
        assertEquals("dark", skeletonJson.getJSONObject("flags").getString("shadow"))
        // The rect is written with width and height, so Rect(1,2,11,22) becomes w 10 and h 20.
        assertEquals(10, skeletonJson.getJSONObject("rect").getInt("w"))
        assertEquals(20, skeletonJson.getJSONObject("rect").getInt("h"))
    }

    @Test
    fun findsViewsByInstanceClassIdAndPath() {
        val button = Button(context)
        val windowView = FrameLayout(context)
        // Only leaf and the window carry keys taken from real views, so the instance and window
        // lookups can find just these two.
        val leaf = view("leaf", key = ViewKeyProvider.keyOf(button), typename = Button::class.java.name)
        val top = view("top", subviews = mutableListOf(view("inner", subviews = mutableListOf(leaf))))
        val sameId = view("leaf")
        val window = window(top, sameId, key = ViewKeyProvider.keyOf(windowView))
        val frame = frame("s", 0, window)

        assertSame(leaf, frame.findViewByInstance(button))
        assertNull(frame.findViewByInstance(View(context)))
        assertSame(window, frame.findWindow(windowView))
        assertNull(frame.findWindow(button))
        assertEquals(listOf(leaf), frame.findViewsByClass(Button::class))
        // The nested leaf comes before the later top-level view with the same id, following tree
        // order.
        assertEquals(listOf(leaf, sameId), frame.findViewsById("leaf"))

        // Paths join view ids with slashes, starting from the window's top-level views. With
        // allowPartialMatch, an extra trailing segment after leaf still returns leaf. A missing
        // segment in the middle still yields null.
        assertSame(leaf, window.findViewByPath("top/inner/leaf"))
        assertNull(window.findViewByPath("top/inner/leaf/deeper"))
        assertSame(leaf, window.findViewByPath("top/inner/leaf/deeper", allowPartialMatch = true))
        assertNull(window.findViewByPath("top/missing/deeper", allowPartialMatch = true))
    }

    @Test
    fun replacesAndRemovesSubviews() {
        val inner = view("inner", subviews = mutableListOf(view("target")))
        val root = view("root", subviews = mutableListOf(view("ad"), view("ad"), inner))
        val replacement = view("replacement")

        // The replacement is found two levels down, inside inner rather than directly under root,
        // and replaces target in place.
        assertTrue(root.replaceSubviewById("target", replacement))
        assertSame(replacement, inner.subviews!!.single())
        assertFalse(root.replaceSubviewById("missing", replacement))

        // Removal applies at every depth, so the nested replacement goes too and inner keeps an
        // empty list.
        root.removeViewsMatching { it.id == "ad" || it.id == "replacement" }
        assertEquals(listOf("inner"), root.subviews!!.map { it.id })
        assertTrue(inner.subviews!!.isEmpty())
    }

    @Test
    fun findsVisibleSensitiveRectsDeterminismAndWaitsForLockedViews() {
        val pin = view("pin", rect = Rect(0, 0, 100, 100), sensitive = true)
        val window = Window(
            "w", Rect(0, 0, 80, 200), null, mutableListOf(
                view("parent", rect = Rect(0, 0, 100, 90), subviews = mutableListOf(pin)),
                view("cover", skeletons = listOf(skeleton(Rect(0, 0, 100, 50), isOpaque = true))),
                view("glass", skeletons = listOf(skeleton(Rect(0, 50, 100, 100), isOpaque = false)))
            ), "w"
        )
        // pin (0,0,100,100) is clipped by parent to a height of 90 and by the window to a width of
        // 80, giving (0,0,80,90). The opaque cover hides rows 0 to 50, while the see-through glass
        // hides nothing. That leaves (0,50,80,90).
        assertEquals(mapOf("pin" to listOf(Rect(0, 50, 80, 90))), window.calcSensitiveViewsVisibleRects())

        assertTrue(window.isDrawDeterministic())
        // A single view that is not deterministic makes the whole window non-deterministic.
        assertFalse(window(view("video", isDeterministic = false)).isDrawDeterministic())

        pin.lock = ViewModel.Lock()
        val released = AtomicBoolean()
        // released is set before unlock, so if waitToFinish returns only after the unlock,
        // released must already read true.
        thread {
            Thread.sleep(50)
            released.set(true)
            pin.lock!!.unlock()
        }
        assertTrue(Wireframe(listOf(frame("s", 0, window))).waitToFinish())
        assertTrue(released.get())
        // A wireframe with no locked views returns false.
        assertFalse(Wireframe.createEmpty(screen, 0).waitToFinish())
    }
}
