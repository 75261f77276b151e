/*
 * Packages the permission launcher, output file, record state and recorder into a no-argument
 * callback that starts recording through ensurePermissionThenStart.
 */
package com.selvevik.android

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.io.File

private class EnsurePermissionAction(
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val outFile: MutableState<File?>,
    private val recState: MutableState<RecordState>,
    private val recorder: AudioRecorder,
) : () -> Unit {
    /**
     * Forwards the same captured state holders on every invocation.
     */
    override fun invoke() { ensurePermissionThenStart(context, permissionLauncher, outFile, recState, recorder) }
}
