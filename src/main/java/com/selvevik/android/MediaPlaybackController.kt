/*
 * Holds at most one MediaPlayer and publishes its message id, play flag, position and duration
 * through a StateFlow. toggle releases any earlier player, writes the bytes to a cache file,
 * prepares a new player from that file and starts it. pause, resume and seekTo act on whichever
 * player is current. While playing, a coroutine on the main dispatcher copies the player's
 * position into the state every 100 ms; pause, completion and release cancel it.
 */
package com.selvevik.android

import android.content.Context
import android.media.MediaPlayer
import android.view.Surface
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** One player for the whole app: voice and video bubbles share it, so starting one stops another. */
class MediaPlaybackController(private val context: Context) {
    /**
     * After release, id is null and every number is zero.
     */
    data class State(val id: String? = null, val playing: Boolean = false, val positionMs: Int = 0, val durationMs: Int = 0)

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()
    private var player: MediaPlayer? = null
    private var ticker: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Plays [bytes] as message [id], or pauses and resumes it when it is already loaded. */
    fun toggle(id: String, bytes: ByteArray, mime: String, surface: Surface? = null) {
        // A tap on the loaded message only flips between pause and resume, without rewriting its
        // bytes.
        if (_state.value.id == id && player != null) {
            if (_state.value.playing) pause() else resume()
            return
        }
        release()
        // The extension is the MIME subtype, so "audio/ogg" for id "42" gives "42.ogg"; the same
        // id overwrites its earlier file.
        val file = File(File(context.cacheDir, "playback").apply { mkdirs() }, "$id.${mime.substringAfter('/')}")
        file.writeBytes(bytes)
        val p = MediaPlayer()
        p.setDataSource(file.path)
        surface?.let(p::setSurface)
        // On completion the player stays loaded, so the next toggle for this id starts it again
        // from the beginning.
        p.setOnCompletionListener { _state.value = _state.value.copy(playing = false, positionMs = 0); ticker?.cancel() }
        // prepare is synchronous, so the duration read just below is already known.
        p.prepare()
        player = p
        _state.value = State(id, false, 0, p.duration)
        resume()
    }

    fun pause() {
        player?.pause()
        ticker?.cancel()
        _state.value = _state.value.copy(playing = false)
    }

    fun resume() {
        val p = player ?: return
        p.start()
        _state.value = _state.value.copy(playing = true)
        ticker?.cancel()
        ticker = scope.launch {
            while (true) {
                _state.value = _state.value.copy(positionMs = p.currentPosition)
                delay(100)
            }
        }
    }

    fun seekTo(ms: Int) {
        player?.seekTo(ms)
        _state.value = _state.value.copy(positionMs = ms)
    }

    private fun release() {
        ticker?.cancel()
        player?.release()
        player = null
        _state.value = State()
    }
}
