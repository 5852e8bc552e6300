/*
 * Checks that the frame log message reads the frame index and the presentation time when it is
 * invoked, not when it is built.
 */
package com.cyvazo.sdk.commmon.encoder

import android.media.MediaCodec
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.jvm.internal.Ref

class EncodingFrameLoggerTest {

    @Test
    fun messageShowsTheValuesAtInvocation() {
        // Ref.IntRef lets the test change the index after handing it over.
        val frameIndex = Ref.IntRef().apply { element = 1 }
        val bufferInfo = MediaCodec.BufferInfo().apply { presentationTimeUs = 100L }
        val message = EncodingFrameLogger(frameIndex, bufferInfo)

        frameIndex.element = 2
        bufferInfo.presentationTimeUs = 200L

        assertEquals("startEncoding rendering frame: 2, presentationTimeUs 200", message())
    }
}
