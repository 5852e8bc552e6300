/*
 * Models a captured wireframe as a tree. Frames hold scenes, scenes hold windows, and windows hold
 * nested views. Windows and views carry skeletons, each a rect with Colors, a radius, an optional
 * clip and optional flags. Data classes give value equality over the whole tree, and Colors
 * compares by content, so two skeletons with equal colours compare equal. A view's lock is
 * declared in the class body, so it is left out of equality. The lock lets one thread block until
 * another thread releases it.
 */
package com.cyvazo.sdk.wireframe.model

import android.graphics.Point
import android.graphics.Rect
import com.cyvazo.sdk.common.utils.Colors
import java.util.concurrent.CountDownLatch

data class Wireframe(
    val frames: List<Frame>,
    val version: Int = 1
) {

    data class Frame(
        val scenes: List<Scene>
    ) {

        data class Scene(
            val id: String,
            val time: Long,
            val rect: Rect,
            val orientation: Orientation?,
            val type: Type,
            val windows: List<Window>
        ) {

            enum class Orientation {
                PORTRAIT, PORTRAIT_REVERSED, LANDSCAPE, LANDSCAPE_REVERSED
            }

            enum class Type {
                DEVICE, MIRRORED, CONNECTED
            }

            data class Window(
                val id: String,
                val rect: Rect,
                val skeletons: List<View.Skeleton>?,
                val subviews: MutableList<View>?,
                val key: String
            ) {

                data class View(
                    val id: String,
                    val name: String?,
                    val typename: String,
                    val rect: Rect,
                    val type: Type?,
                    val hasFocus: Boolean,
                    val offset: Point?,
                    val alpha: Float,
                    val skeletons: List<Skeleton>?,
                    val foregroundSkeletons: List<Skeleton>?,
                    val subviews: MutableList<View>?,
                    val key: String,
                    val isDeterministic: Boolean,
                    private val sensitive: Boolean
                ) {

                    /**
                     * Set while the view is still being drawn; not part of the view's content.
                     */
                    @Volatile
                    var lock: Lock? = null

                    /**
                     * The sensitive flag is a private constructor property, so this accessor is
                     * the only way to read it, yet it still counts in equals and hashCode.
                     */
                    fun isSensitive(): Boolean = sensitive

                    enum class Type {
                        TEXT, IMAGE, AREA, DIMMING, VISUAL_EFFECT, WEB_VIEW, MAP, TAP_BAR, POPOVER,
                        DATE_PICKER, TIME_PICKER, PROGRESS, SPINNING_WHEEL, VIDEO, SURFACE, BUTTON,
                        SPINNER, AD, CHIP
                    }

                    /**
                     * Held while the view is drawn; [waitToUnlock] blocks until [unlock] releases it.
                     */
                    class Lock {
                        /**
                         * A count of one means the first unlock releases every waiter. Later
                         * unlock calls do nothing, and a released lock cannot be taken again.
                         */
                        private val latch = CountDownLatch(1)

                        fun unlock() = latch.countDown()

                        /**
                         * Waits with no timeout and returns at once if unlock has already run. An
                         * interrupt throws InterruptedException.
                         */
                        fun waitToUnlock() = latch.await()
                    }

                    data class Skeleton(
                        val type: Type,
                        val colors: Colors,
                        val radius: Int,
                        val rect: Rect,
                        val clipRect: Rect?,
                        val flags: Flags?,
                        val isOpaque: Boolean
                    ) {

                        enum class Type {
                            GENERAL, TEXT
                        }

                        data class Flags(val shadow: Shadow?) {

                            enum class Shadow {
                                LIGHT, DARK
                            }
                        }
                    }
                }
            }
        }

        companion object
    }

    /**
     * An empty companion lets extension functions be declared on Wireframe.Companion.
     */
    companion object
}
