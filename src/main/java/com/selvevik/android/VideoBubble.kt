/*
 * Shows one video message as a 216dp rounded square whose playback is driven by a shared
 * MediaPlaybackController. The controller's collected state decides whether this bubble is the
 * current item and whether it is playing. A click either pauses or resumes the current item, or
 * loads the bytes and hands them with the mime and the latest Surface to toggle. A TextureView
 * supplies that Surface through remembered state that its callbacks replace and clear, while a
 * thumbnail, a play or retry icon and a time badge are drawn above it.
 */
package com.selvevik.android

import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.launch
import messenger.v1.Media

@Composable
fun VideoBubble(
    media: Media.MediaContent,
    clientMessageId: String,
    isHighlighted: Boolean,
    time: String,
    playback: MediaPlaybackController,
    loadBytes: suspend () -> ByteArray?,
    failed: Boolean = false,
    onRetry: () -> Unit = {},
) {
    val playbackState by playback.state.collectAsState()
    // Both flags are false unless the controller's id equals this message's id, so another
    // bubble's playback never shows here as playing.
    val isCurrent = playbackState.id == clientMessageId
    val isPlaying = isCurrent && playbackState.playing
    // Decoding reruns only when the thumbnail bytes change; a decode that throws or returns null
    // leaves thumbnail null, and then no image is drawn.
    val thumbnail = remember(media.thumbnail) {
        runCatching { BitmapFactory.decodeByteArray(media.thumbnail.toByteArray(), 0, media.thumbnail.size())?.asImageBitmap() }.getOrNull()
    }
    // Holds the Surface built from the TextureView; the click reads it at launch time, so it may
    // still be null if no texture is available yet.
    val surfaceState = remember { mutableStateOf<Surface?>(null) }
    val scope = rememberCoroutineScope()
    val bubbleShape = RoundedCornerShape(30)

    Box(
        modifier = Modifier
            .size(216.dp)
            .clip(bubbleShape)
            .background(Color.Black)
            .clickable {
                // A failed bubble never touches playback; the click goes only to onRetry.
                if (failed) { onRetry(); return@clickable }
                // Launching in the composition's scope lets loadBytes suspend off the click
                // handler; the coroutine is cancelled when the bubble leaves composition.
                scope.launch {
                    if (isCurrent) {
                        if (isPlaying) playback.pause() else playback.resume()
                    } else {
                        // Example: with the controller on message A, a click on bubble B loads B's
                        // bytes and passes them to toggle; if loadBytes returns null, nothing
                        // happens.
                        loadBytes()?.let { playback.toggle(clientMessageId, it, media.mime, surfaceState.value) }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        AndroidView(
            factory = { ctx ->
                TextureView(ctx).also { view ->
                    view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                        // The previous Surface is released before a new one is wrapped around the
                        // fresh SurfaceTexture, so only one Surface is held at a time.
                        override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) { surfaceState.value?.release(); surfaceState.value = Surface(st) }
                        override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) = Unit
                        // Returning true lets the TextureView release its SurfaceTexture; the Surface
                        // is released and cleared, so later clicks pass a null surface instead of a dead one.
                        override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean { surfaceState.value?.release(); surfaceState.value = null; return true }
                        override fun onSurfaceTextureUpdated(st: SurfaceTexture) = Unit
                    }
                }
            },
            modifier = Modifier.matchParentSize(),
        )
        // Paused or idle states both draw the thumbnail over the TextureView, which hides the last
        // decoded frame until playback resumes.
        if (!isPlaying) {
            if (thumbnail != null) {
                Image(thumbnail, "Видео", Modifier.matchParentSize(), contentScale = ContentScale.Crop)
            }
            Box(
                modifier = Modifier.size(54.dp).clip(CircleShape).background(if (failed) Color(0xFFE53935).copy(alpha = 0.9f) else Color.Black.copy(alpha = 0.45f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (failed) Icons.Rounded.Refresh else Icons.Rounded.PlayArrow,
                    if (failed) "Повторить отправку" else null,
                    Modifier.size(34.dp), tint = Color.White,
                )
            }
        }
        // The time badge is drawn last, so it stays visible above the video, the thumbnail and the
        // icon in every state.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(10.dp)
                .clip(MaterialTheme.shapes.small)
                .background(Color.Black.copy(alpha = 0.45f))
                .padding(horizontal = 6.dp, vertical = 1.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(time, color = Color.White, style = MaterialTheme.typography.labelSmall)
        }
    }
}
