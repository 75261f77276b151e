/*
 * Checks a given dev code for the stored phone and sets an error on failure; unlike the typed-code
 * path it takes no busy flag.
 */
package com.selvevik.android

import androidx.compose.runtime.MutableState
import com.selvevik.android.data.SessionManager

internal suspend fun verifyDevCodeAction(
    session: SessionManager,
    devCode: String,
    phone: MutableState<String>,
    error: MutableState<String?>,
) {
    val result = runCatching { session.verify(phone.value, devCode) }
    if (result.isFailure) error.value = "Неверный код"
}
