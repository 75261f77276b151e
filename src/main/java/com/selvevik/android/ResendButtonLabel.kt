/*
 * Resend button text: while resendLeft is positive its seconds are appended, so 12 adds "(12с)";
 * at zero the plain label shows.
 */
package com.selvevik.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.ResendButtonLabel(resendLeft: MutableState<Int>) {
    Text(if (resendLeft.value > 0) "Отправить код ещё раз (${resendLeft.value}с)" else "Отправить код ещё раз")
}
