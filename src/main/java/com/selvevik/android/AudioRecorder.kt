package com.selvevik.android

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioRecorder(private val context: Context) {

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var pollJob: Job? = null
    private var startMs = 0L
    private val amplitudes = mutableListOf<Int>()
    private val scope = CoroutineScope(Dispatchers.IO)

    fun start(file: File) {
        val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION") MediaRecorder()
        }

        r.setAudioSource(MediaRecorder.AudioSource.MIC)

        // Source must be set before format, and format before encoder; MediaRecorder throws
        // IllegalStateException if the order changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            r.setOutputFormat(MediaRecorder.OutputFormat.OGG)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS)
        } else {
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        }

        r.setAudioChannels(1)
        r.setAudioSamplingRate(24000)
        r.setAudioEncodingBitRate(24000)
        r.setOutputFile(file.absolutePath)

        // A recorder that fails to prepare or start is released, so it does not hold the microphone.
        try {
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            throw e
        }

        recorder = r
        outputFile = file
        startMs = System.currentTimeMillis()
        amplitudes.clear()

        // The first sample waits one interval. The loop ends once stop() clears recorder or
        // cancels the job.
        pollJob = scope.launch {
            delay(POLL_INTERVAL_MS)
            while (recorder != null) {
                recorder?.let { amplitudes.add(it.maxAmplitude) }
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    /** Null when the recorder could not stop cleanly (e.g. stopped too soon): the file is deleted. */
    suspend fun stop(): VoiceClip? = withContext(Dispatchers.IO) {
        // Joined, so the poll loop no longer reads the recorder or adds samples once it is released.
        pollJob?.cancelAndJoin()
        pollJob = null

        // Clamped at zero in case the wall clock moved backwards during recording.
        val durationMs = (System.currentTimeMillis() - startMs).toInt().coerceAtLeast(0)

        // This must use the same SDK check as start(), so the MIME type names the container that
        // was actually written.
        val mimeType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "audio/ogg"
        } else {
            "audio/mp4"
        }

        // This is copied before release, so the waveform holds only samples taken while recording.
        val capturedAmplitudes = amplitudes.toList()

        val file = outputFile
            ?: error("start() was not called before stop()")

        var stopped = true
        recorder?.let {
            // MediaRecorder throws if stopped too soon; the file then holds no valid recording.
            try { it.stop() } catch (_: RuntimeException) { stopped = false }
            it.release()
            recorder = null
        }
        outputFile = null
        if (!stopped) {
            file.delete()
            return@withContext null
        }

        VoiceClip(
            file = file,
            durationMs = durationMs,
            waveform = normalizeWaveform(capturedAmplitudes, WAVEFORM_BUCKETS),
            mime = mimeType,
        )
    }
}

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
