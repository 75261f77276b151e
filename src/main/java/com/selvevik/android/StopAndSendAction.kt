package com.selvevik.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Captures the composer state so stopAndSend can be passed wherever a no-argument callback is
 * expected.
 */
private class StopAndSendAction(
    private val scope: CoroutineScope,
    private val onSendVoice: (VoiceClip) -> Unit,
    private val recorder: AudioRecorder,
    private val outFile: MutableState<File?>,
    private val recState: MutableState<RecordState>,
) : () -> Unit {
    override fun invoke() { stopAndSend(scope, onSendVoice, recorder, recState, outFile) }
}
