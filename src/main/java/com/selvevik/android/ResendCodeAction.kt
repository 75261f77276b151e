/*
 * Requests a new code for the phone stored by the first request, refreshing the dev code and
 * resend countdown on success or setting an error on failure.
 */
package com.selvevik.android

import androidx.compose.runtime.MutableState
import com.selvevik.android.data.SessionManager

suspend fun resendCodeAction(
    session: SessionManager,
    phone: MutableState<String>,
    devCode: MutableState<String?>,
    resendLeft: MutableState<Int>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    val result = runCatching { session.requestCode(phone.value) }
    if (result.isSuccess) {
        val cooldown = result.getOrThrow()
        devCode.value = session.lastDevCode
        // Default to a 30 second resend cooldown when none is given
        resendLeft.value = if (cooldown > 0) cooldown else RESEND_FALLBACK_SECONDS
        // Unlike the first request, phone and codeSent are left as they are.
        error.value = null
    }
    if (result.isFailure) error.value = "Не удалось отправить код"
    busy.value = false
}
