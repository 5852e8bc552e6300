/*
 * Builds a log line about a rendered frame lazily, as a function the logger calls only when it
 * needs the text.
 */
package com.cyvazo.sdk.commmon.encoder

import android.media.MediaCodec
import kotlin.jvm.internal.Ref

class EncodingFrameLogger(
        private val frameIndex: Ref.IntRef,
        private val bufferInfo: MediaCodec.BufferInfo
) : Function0<String> {
    /**
     * Reads the counter and timestamp at call time, so it reports their current values.
     */
    override fun invoke(): String {
        return "startEncoding rendering frame: ${frameIndex.element}, presentationTimeUs ${bufferInfo.presentationTimeUs}"
    }
}
