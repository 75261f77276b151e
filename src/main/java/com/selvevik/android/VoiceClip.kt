package com.selvevik.android

import java.io.File

/** Voice clip with its waveform. */
data class VoiceClip(
    val file: File,
    val durationMs: Int,
    val waveform: ByteArray,
    val mime: String,
) {
    // The waveform is compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        // Identity check saves comparing the waveform bytes.
        if (this === other) return true
        if (other !is VoiceClip) return false
        return file == other.file && durationMs == other.durationMs &&
            waveform.contentEquals(other.waveform) && mime == other.mime
    }

    /**
     * Uses the waveform's content hash so equal clips always hash equally.
     */
    override fun hashCode(): Int =
        ((file.hashCode() * 31 + durationMs) * 31 + waveform.contentHashCode()) * 31 + mime.hashCode()
}
