package com.selvevik.android

import androidx.compose.runtime.MutableState
import java.io.File

/** Stop from the locked state and keep the clip for preview. */
private suspend fun stopAndPreview(
    recorder: AudioRecorder,
    previewClip: MutableState<VoiceClip?>,
    outFile: MutableState<File?>,
    recState: MutableState<RecordState>,
) {
    val clip = stopRecorder(recorder)
    setPreviewClip(previewClip, clip)
    // outFile follows the clip's file, or becomes null when stopping yields no clip.
    setOutFile(outFile, clip?.file)
    // The next state comes from reduce on Locked.
    setRecState(recState, reduce(RecordState.Locked, RecordEvent.Stop))
}
