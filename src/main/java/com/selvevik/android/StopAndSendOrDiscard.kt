/*
 * Stops the recorder and resets the composer to idle with no output file, then hands the clip to
 * onSendVoice or deletes its file.
 */
package com.selvevik.android

import androidx.compose.runtime.MutableState
import java.io.File

/** Stop recording: send the clip if long enough, otherwise discard it. */
internal suspend fun stopAndSendOrDiscard(
    onSendVoice: (VoiceClip) -> Unit,
    recorder: AudioRecorder,
    recState: MutableState<RecordState>,
    outFile: MutableState<File?>,
) {
    val clip = stopRecorder(recorder)
    setRecState(recState, RecordState.Idle)
    setOutFile(outFile, null)
    // A 799 ms clip is deleted and an 800 ms clip is sent.
    if (clip != null && clip.durationMs >= 800) {
        onSendVoice(clip)
    } else {
        runCatching { clip?.file?.delete() }
    }
}
