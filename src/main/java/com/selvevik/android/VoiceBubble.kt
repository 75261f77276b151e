/*
 * Renders a voice message as a chat bubble with a play, pause or retry button, a tappable waveform
 * drawn on a Canvas, a position/duration label and a timestamp. Playback state is read from the
 * shared MediaPlaybackController's state flow. The bubble counts as active only when that state's
 * id equals clientMessageId, and only then does it show progress, accept seeks or pause and
 * resume. Audio bytes are fetched lazily through loadBytes on a tap while inactive, then handed to
 * toggle. fmtMs formats every time label.
 */
package com.selvevik.android

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import messenger.v1.Media

@Composable
fun VoiceBubble(
    media: Media.MediaContent,
    clientMessageId: String,
    isMine: Boolean,
    time: String,
    playback: MediaPlaybackController,
    loadBytes: suspend () -> ByteArray?,
    failed: Boolean = false,
    onRetry: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // Reading the collected state here recomposes the bubble on every playback update, so the
    // icon, bar colours and label follow the player.
    val st = playback.state.collectAsState().value
    val isThis = st.id == clientMessageId
    val playing = isThis && st.playing
    val cs = MaterialTheme.colorScheme
    val bg = if (isMine) cs.primary else cs.surfaceContainerHigh
    val fg = if (isMine) cs.onPrimary else cs.onSurface
    val fgAccent = if (isMine) cs.onPrimary else cs.primary
    val fgMuted = if (isMine) cs.onPrimary.copy(alpha = 0.5f) else cs.onSurfaceVariant.copy(alpha = 0.55f)
    // The player's duration is preferred once it reports a positive value, and the message
    // metadata is used until then or while another message is active.
    val total = if (isThis && st.durationMs > 0) st.durationMs else media.durationMs
    // Fraction of the clip already played, for example 15000 of 60000 ms gives 0.25; the total > 0
    // check avoids dividing by zero.
    val progress = if (isThis && total > 0) st.positionMs.toFloat() / total else 0f
    // Keyed on media.waveform, so the byte conversion runs again only when the waveform itself
    // changes.
    val wave = remember(media.waveform) { media.waveform.toByteArray() }

    Box(
        modifier = Modifier
            .widthIn(max = 260.dp)
            .clip(if (isMine) MineBubbleShape else TheirBubbleShape)
            .background(bg)
            .padding(horizontal = 10.dp, vertical = 8.dp),
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                IconButton(
                    onClick = {
                        if (failed) { onRetry(); return@IconButton }
                        scope.launch {
                            if (isThis) {
                                if (playing) playback.pause() else playback.resume()
                            } else {
                                // A null result ends the tap silently, with no error shown and no
                                // state change.
                                val data = loadBytes() ?: return@launch
                                playback.toggle(clientMessageId, data, media.mime)
                            }
                        }
                    },
                    modifier = Modifier.size(40.dp),
                    colors = IconButtonDefaults.iconButtonColors(
                        contentColor = if (failed) cs.error else fgAccent,
                    ),
                ) {
                    Icon(
                        when {
                            failed -> Icons.Rounded.Refresh
                            playing -> Icons.Rounded.Pause
                            else -> Icons.Rounded.PlayArrow
                        },
                        if (failed) "Повторить отправку" else if (playing) "Пауза" else "Воспроизвести",
                        Modifier.size(24.dp),
                    )
                }
                Column(Modifier.weight(1f)) {
                    Canvas(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(30.dp)
                            .pointerInput(isThis, total) {
                                detectTapGestures { off ->
                                    if (isThis && total > 0) {
                                        // A tap at x = 140 on a 280 px wide canvas gives 0.5,
                                        // which seeks to 30000 ms when total is 60000.
                                        val frac = (off.x / size.width).coerceIn(0f, 1f)
                                        playback.seekTo((frac * total).toInt())
                                    }
                                }
                            },
                    ) {
                        // Bytes are read as unsigned 0..255, and if none exceeds 25 the stored
                        // amplitudes are ignored.
                        val recorded = wave.any { (it.toInt() and 0xFF) > 25 }
                        // Bar count is 40 for an empty waveform and is otherwise clamped to
                        // 24..56, so 100 samples give 56 bars and 10 samples give 24.
                        val n = if (wave.isEmpty()) 40 else wave.size.coerceIn(24, 56)
                        val bw = size.width / n
                        val barW = bw * 0.5f
                        val maxH = size.height
                        for (i in 0 until n) {
                            val amp = if (recorded) {
                                (wave[(wave.size * i / n).coerceIn(0, wave.size - 1)].toInt() and 0xFF) / 255f
                            } else {
                                // A fixed sine pattern keeps bar heights varied when no recorded
                                // amplitude is usable, and the later clamp keeps every bar at 25%
                                // to 100% of the height.
                                0.45f + 0.25f * kotlin.math.sin(i * 0.7f)
                            }.coerceIn(0.25f, 1f)
                            val h = amp * maxH
                            // Each bar takes half its slot and is centred in it, so a 280 px width
                            // with 40 bars gives 7 px slots, 3.5 px bars and x = i * 7 + 1.75.
                            val x = i * bw + (bw - barW) / 2f
                            val y = (maxH - h) / 2f
                            // A bar is coloured as played once its centre is at or before
                            // progress, so at 0.25 with 40 bars, bars 0 to 9 use the accent
                            // colour.
                            val posn = (i + 0.5f) / n
                            drawRoundRect(
                                if (posn <= progress) fgAccent else fgMuted,
                                Offset(x, y),
                                Size(barW, h),
                                CornerRadius(barW / 2f),
                            )
                        }
                    }
                    // The active message shows position over total, and an inactive one shows only
                    // its metadata duration.
                    Text(
                        if (isThis) "${fmtMs(st.positionMs)} / ${fmtMs(total)}" else fmtMs(media.durationMs),
                        color = fg.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Spacer(Modifier.height(2.dp))
            Text(time, modifier = Modifier.align(Alignment.End).padding(top = 1.dp), color = fg.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Truncates to whole seconds and clamps negatives to zero, so 75500 gives 1:15 and -300 gives
 * 0:00.
 */
internal fun fmtMs(ms: Int): String {
    val t = (ms / 1000).coerceAtLeast(0)
    return "${t / 60}:${(t % 60).toString().padStart(2, '0')}"
}
