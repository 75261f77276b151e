@file:JvmName("AudioRecorderKt")

package com.selvevik.android

internal const val WAVEFORM_BUCKETS = 60

internal const val POLL_INTERVAL_MS = 100L

/**
 * Pools raw MediaRecorder amplitude samples (0-32767) down to [buckets] buckets,
 * each holding the maximum amplitude observed in its time slice, then scales the
 * result to the 0-255 range the waveform bytes carry.
 */
fun normalizeWaveform(samples: List<Int>, buckets: Int): ByteArray {
    if (buckets <= 0) return ByteArray(0)
    val result = ByteArray(buckets)
    if (samples.isEmpty()) return result

    val pooled = IntArray(buckets)
    for (i in samples.indices) {
        // Indices map proportionally. For example, 120 samples give two per bucket; with only 30,
        // every other bucket stays zero.
        val bucket = ((i.toLong() * buckets) / samples.size).toInt().coerceIn(0, buckets - 1)
        if (samples[i] > pooled[bucket]) pooled[bucket] = samples[i]
    }

    val maxPooled = pooled.maxOrNull() ?: 0
    // All-silent input stays zero, which also avoids dividing by zero.
    if (maxPooled == 0) return result

    for (i in 0 until buckets) {
        // The loudest bucket becomes 255, stored as signed byte -1.
        result[i] = ((pooled[i].toLong() * 255) / maxPooled).toInt().coerceIn(0, 255).toByte()
    }
    return result
}
