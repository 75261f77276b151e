/*
 * Small setters for the composer's MutableState values, coroutine launchers for sending and
 * cancelling a clip, file cleanup, and the composables for the recording, locked and preview bars
 * plus the mic button. stopAndSend and requestCancel both launch on the given scope because
 * stopping the recorder suspends. requestCancel moves recState through reduce and keeps the
 * stopped clip in previewClip. discardFile then clears both holders. MicButton turns its
 * thresholds into pixels and leaves the gesture itself to trackMicGesture.
 */
package com.selvevik.android

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Helpers of the chat composer's voice recording (see ChatComposer).

internal suspend fun stopRecorder(recorder: AudioRecorder): VoiceClip? = runCatching { recorder.stop() }.getOrNull()

internal fun setPreviewClip(previewClip: MutableState<VoiceClip?>, clip: VoiceClip?) { previewClip.value = clip }

internal fun setOutFile(outFile: MutableState<File?>, file: File?) { outFile.value = file }

internal fun setRecState(recState: MutableState<RecordState>, state: RecordState) { recState.value = state }

/** Release after a hold: sends the clip, or drops one too short to be meant. */
internal fun stopAndSend(
    scope: CoroutineScope,
    onSendVoice: (VoiceClip) -> Unit,
    recorder: AudioRecorder,
    recState: MutableState<RecordState>,
    outFile: MutableState<File?>,
) {
    // This only launches the work, so it returns before the recorder has stopped; the stopping and
    // sending happen in stopAndSendOrDiscard.
    scope.launch { stopAndSendOrDiscard(onSendVoice, recorder, recState, outFile) }
}

/** Slide-to-cancel: stops recording and keeps the clip until the user confirms or keeps it. */
internal fun requestCancel(
    scope: CoroutineScope,
    locked: Boolean,
    recorder: AudioRecorder,
    previewClip: MutableState<VoiceClip?>,
    outFile: MutableState<File?>,
    recState: MutableState<RecordState>,
) {
    scope.launch {
        // A failing stop yields null instead of throwing, because stopRecorder wraps recorder.stop
        // in runCatching.
        val clip = stopRecorder(recorder)
        setPreviewClip(previewClip, clip)
        // With no clip, the previous output file stays in outFile so that discardFile can still
        // delete it.
        setOutFile(outFile, clip?.file ?: outFile.value)
        // The state fed to reduce depends on whether the recording was locked; the reducer picks
        // the next state for SlideCancel.
        setRecState(recState, reduce(if (locked) RecordState.Locked else RecordState.Recording, RecordEvent.SlideCancel))
    }
}

internal fun discardFile(outFile: MutableState<File?>, previewClip: MutableState<VoiceClip?>) {
    // Deletion errors are swallowed, and both holders are cleared afterwards whether or not any
    // file was removed.
    runCatching { outFile.value?.delete(); previewClip.value?.file?.delete() }
    outFile.value = null
    previewClip.value = null
}

@Composable
internal fun RecordingIndicator(modifier: Modifier = Modifier) {
    // The count restarts at zero whenever the indicator enters composition; it is not read from
    // the recorder.
    val seconds = remember { mutableStateOf(0) }
    LaunchedEffect(Unit) { while (true) { delay(1000); seconds.value++ } }
    Row(modifier.padding(horizontal = 8.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.size(10.dp).background(Color(0xFFE53935), CircleShape))
        // Whole seconds go to fmtMs as milliseconds, so 7 becomes 7000.
        Text(fmtMs(seconds.value * 1000))
        Text("← отмена   ↑ закрепить", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
internal fun LockedRecordingBar(onStop: () -> Unit, onSend: () -> Unit, onCancel: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The indicator takes whatever width the three buttons leave.
        RecordingIndicator(Modifier.weight(1f))
        IconButton(onClick = onCancel) { Icon(Icons.Rounded.Delete, contentDescription = "Удалить запись") }
        IconButton(onClick = onStop) { Icon(Icons.Rounded.Stop, contentDescription = "Остановить запись") }
        IconButton(onClick = onSend) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Отправить запись") }
    }
}

@Composable
internal fun PreviewRecordingBar(durationMs: Int, onSend: () -> Unit, onDiscard: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("Голосовое ${fmtMs(durationMs)}", Modifier.weight(1f))
        IconButton(onClick = onDiscard) { Icon(Icons.Rounded.Delete, contentDescription = "Удалить запись") }
        IconButton(onClick = onSend) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Отправить запись") }
    }
}

/** Hold to record, slide up to lock, slide left to cancel. */
@Composable
internal fun MicButton(recording: Boolean, onPress: () -> Unit, onRelease: () -> Unit, onSlideLock: () -> Unit, onSlideCancel: () -> Unit) {
    val density = LocalDensity.current
    // The thresholds are in pixels; at a density of 2.0, 80 dp is 160 px and 120 dp is 240 px.
    val lockPx = with(density) { 80.dp.toPx() }
    val cancelPx = with(density) { 120.dp.toPx() }
    Box(
        Modifier.size(48.dp)
            .background(if (recording) Color(0xFFE53935) else MaterialTheme.colorScheme.primary, CircleShape)
            .pointerInput(Unit) { awaitEachGesture { trackMicGesture(onPress, onRelease, lockPx, onSlideLock, cancelPx, onSlideCancel) } },
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.Rounded.Mic, contentDescription = "Голосовое сообщение", tint = Color.White)
    }
}
