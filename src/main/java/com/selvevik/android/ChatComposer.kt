/*
 * Renders the bottom of a chat screen as a composable callable object, switching between text
 * entry, a locked-recording bar, a voice-clip preview bar and a live recording indicator. Which
 * view appears depends on the `locked` and `recording` flags fixed at construction and on the
 * shared `recState`, `previewClip` and `outFile` holders, which the callbacks here update. A voice
 * message goes from the mic button, which starts the recorder into a cache file, either straight
 * to sending on release or through lock and preview before sending or discarding. Recorder stops
 * run in coroutines on `scope`, so state changes after a stop land only once the stop returns.
 */
package com.selvevik.android

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * `locked` and `recording` are plain values read at construction, while `recState`, `previewClip`
 * and `outFile` are mutable holders shared with the caller, so only the holders reflect changes
 * made from these callbacks.
 */
class ChatComposer(
    private val locked: Boolean,
    private val scope: CoroutineScope,
    private val recorder: AudioRecorder,
    private val onSendVoice: (VoiceClip) -> Unit,
    private val previewClip: MutableState<VoiceClip?>,
    private val outFile: MutableState<File?>,
    private val recState: MutableState<RecordState>,
    private val recording: Boolean,
    private val onAttach: () -> Unit,
    private val onRecordVideo: () -> Unit,
    private val draft: String,
    private val onDraftChange: (String) -> Unit,
    private val canSend: Boolean,
    private val onSend: () -> Unit,
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    // Bottom bar of the chat: divider, locked/preview recording bars and the input row.
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // `locked` is tested first, so while locked the preview bar never shows even if
            // `recState` already reads Preview.
            when {
                locked -> {
                    LockedRecordingBar(
                        {
                            // Stops the recorder and keeps the returned clip for review; the state
                            // switches to Preview only after the stop returns.
                            scope.launch {
                                previewClip.value = recorder.stop()
                                recState.value = RecordState.Preview
                            }
                        },
                        {
                            // Sends the clip only when the stop returns one; in both cases the
                            // file reference is cleared and the state returns to Idle.
                            scope.launch {
                                recorder.stop()?.let(onSendVoice)
                                outFile.value = null
                                recState.value = RecordState.Idle
                            }
                        },
                        {
                            requestCancel(scope, locked, recorder, previewClip, outFile, recState)
                        },
                    )
                }

                recState.value == RecordState.Preview -> {
                    PreviewRecordingBar(
                        previewClip.value?.durationMs ?: 0,
                        {
                            // The clip is sent before the holders are cleared, and the state ends
                            // as Idle whatever `reduce` yields for ReleaseToSend.
                            previewClip.value?.let(onSendVoice)
                            previewClip.value = null
                            outFile.value = null
                            recState.value = reduce(RecordState.Preview, RecordEvent.ReleaseToSend)
                            recState.value = RecordState.Idle
                        },
                        {
                            // Unlike sending, discarding lets `reduce` pick the next state from
                            // Preview and Discard.
                            discardFile(outFile, previewClip)
                            recState.value = reduce(RecordState.Preview, RecordEvent.Discard)
                        },
                    )
                }
            }
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 8.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Exactly one of three things fills the flexible space: the recording indicator,
                // the attach, video and text controls when idle, or an empty weighted spacer
                // during lock or preview.
                if (recording) {
                    RecordingIndicator(Modifier.weight(1f))
                } else if (!locked && recState.value != RecordState.Preview) {
                    IconButton(
                        onClick = onAttach,
                        modifier = Modifier.size(48.dp),
                    ) {
                        Icon(Icons.Default.AttachFile, contentDescription = null)
                    }
                    IconButton(
                        onClick = onRecordVideo,
                        modifier = Modifier.size(48.dp),
                    ) {
                        Icon(Icons.Default.Videocam, contentDescription = null)
                    }
                    OutlinedTextField(
                        value = draft,
                        onValueChange = { onDraftChange(it.take(8000)) },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("Message") },
                        maxLines = 5,
                        shape = MaterialTheme.shapes.extraLarge,
                        colors =
                            OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = MaterialTheme.colorScheme.primary,
                                unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
                                focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                            ),
                    )
                } else {
                    Spacer(Modifier.weight(1f))
                }
                // Pending text takes priority, so the send button replaces the mic whenever
                // `canSend` is true, even while recording.
                if (canSend) {
                    FilledIconButton(
                        onClick = onSend,
                        modifier = Modifier.size(48.dp),
                        shape = CircleShape,
                        colors = IconButtonDefaults.filledIconButtonColors(),
                    ) {
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null)
                    }
                } else if (!locked && recState.value != RecordState.Preview) {
                    MicButton(
                        recording,
                        {
                            // Recording starts only when RECORD_AUDIO is already granted;
                            // otherwise the press only launches the permission request, and the
                            // user must press again after granting.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                                PackageManager.PERMISSION_GRANTED
                            ) {
                                // Each recording gets a new cache file named with the current time
                                // in milliseconds, and the file is stored in `outFile` only after
                                // `recorder.start` has been called on it.
                                outFile.value = File(context.cacheDir, "voice-${System.currentTimeMillis()}.ogg").also { recorder.start(it) }
                                recState.value = RecordState.Recording
                            } else {
                                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        },
                        {
                            // The release, lock and cancel callbacks act only in the Recording
                            // state, so a press that led to the permission request does nothing
                            // when released.
                            if (recState.value == RecordState.Recording) {
                                stopAndSend(scope, onSendVoice, recorder, recState, outFile)
                            }
                        },
                        {
                            if (recState.value == RecordState.Recording) {
                                // `reduce` decides the next state from Recording and SlideLock.
                                recState.value = reduce(recState.value, RecordEvent.SlideLock)
                            }
                        },
                        {
                            if (recState.value == RecordState.Recording) {
                                requestCancel(scope, locked, recorder, previewClip, outFile, recState)
                            }
                        },
                    )
                } else {
                    // The spacer matches the 48 dp button size, so the send-button slot keeps its
                    // width while the mic is hidden.
                    Spacer(Modifier.size(48.dp))
                }
            }
        }
    }
}
