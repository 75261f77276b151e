/*
 * Checks the typed code for the stored phone; only a failure shows here, as an error message, and
 * busy is cleared either way.
 */
package com.selvevik.android

import androidx.compose.runtime.MutableState
import com.selvevik.android.data.SessionManager

suspend fun verifyCodeAction(
    session: SessionManager,
    phone: MutableState<String>,
    code: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    val result = runCatching { session.verify(phone.value, code.value) }
    if (result.isFailure) error.value = "Неверный код"
    busy.value = false
}
