/*
 * Requests a code for an already normalized phone number and writes the outcome into caller-owned
 * Compose state: on success it stores the number, the dev code and the countdown and marks the
 * code as sent, otherwise it sets an error.
 */
package com.selvevik.android

import androidx.compose.runtime.MutableState
import com.selvevik.android.data.SessionManager

suspend fun requestCodeAction(
    session: SessionManager,
    normalized: String,
    phone: MutableState<String>,
    devCode: MutableState<String?>,
    resendLeft: MutableState<Int>,
    codeSent: MutableState<Boolean>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    val result = runCatching { session.requestCode(normalized) }
    if (result.isSuccess) {
        val cooldown = result.getOrThrow()
        phone.value = normalized
        devCode.value = session.lastDevCode
        // Default to a 30 second resend cooldown when none is given
        resendLeft.value = if (cooldown > 0) cooldown else RESEND_FALLBACK_SECONDS
        codeSent.value = true
        error.value = null
    }
    if (result.isFailure) error.value = "Не удалось отправить код"
    // busy is cleared after both outcomes, because runCatching keeps a thrown request from
    // skipping this line.
    busy.value = false
}
