/*
 * Shows one of two login forms inside an animated container, chosen by codeStep: phone entry with
 * a request button, or code entry with sign-in, resend, change-number and an optional test-code
 * row. Every piece of state arrives as a MutableState owned by the caller, so writes here are seen
 * by the caller on its next recomposition. Network work runs in the passed scope through
 * requestCodeAction, verifyCodeAction, resendCodeAction or verifyDevCodeAction. The first three
 * handlers return early while busy is true, then set it before launching and pass busy along.
 */
package com.selvevik.android

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.selvevik.android.data.PhoneNumbers
import com.selvevik.android.data.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Animated step body: either the phone-entry form or the OTP-verify form.
 * All state is owned by the login screen and passed in.
 */
@Composable
fun AnimatedContentScope.LoginStepContent(
    codeStep: Boolean,
    scope: CoroutineScope,
    session: SessionManager,
    phone: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    devCode: MutableState<String?>,
    resendLeft: MutableState<Int>,
    codeSent: MutableState<Boolean>,
    code: MutableState<String>,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        if (!codeStep) {
            Text(
                "Введите номер телефона — мы отправим одноразовый код для входа.",
                color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(28.dp))
            // Strips every non-digit and prepends "+", so typing "8 (900)" stores "+8900", a typed
            // "+" is never doubled, and an emptied field still holds "+". Any edit also clears the
            // shown error.
            OutlinedTextField(
                value = phone.value, onValueChange = { phone.value = it.filter { c -> c.isDigit() }.let { d -> "+$d" }; error.value = null },
                singleLine = true, label = { Text("Номер телефона") }, placeholder = { Text("+7 ...") },
                leadingIcon = { Icon(Icons.Rounded.Phone, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                shape = MaterialTheme.shapes.large, modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(16.dp))
            // The enabled check runs PhoneNumbers.isValid on the raw field, but the request gets
            // the PhoneNumbers.normalize result. Checking busy inside onClick catches a second tap
            // that lands before recomposition shows the button as busy.
            PrimaryButton(
                text = "Получить код", onClick = {
                    if (busy.value) return@PrimaryButton
                    busy.value = true
                    val normalized = PhoneNumbers.normalize(phone.value)
                    scope.launch { requestCodeAction(session, normalized, phone, devCode, resendLeft, codeSent, error, busy) }
                }, enabled = PhoneNumbers.isValid(phone.value),
                busy = busy.value, leadingIcon = Icons.AutoMirrored.Rounded.ArrowForward,
            )
        } else {
            Text("Введите код", color = MaterialTheme.colorScheme.onBackground, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(8.dp))
            // PhoneNumbers.display formats the raw field value only for this message. The stored
            // value stays the "+digits" form.
            Text("Мы отправили код подтверждения на номер ${PhoneNumbers.display(phone.value)}", color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(28.dp))
            // Keeps digits only and caps the result at six, so pasting "12 34 567" stores
            // "123456". The number-password keyboard hides the digits as they are typed.
            OutlinedTextField(
                value = code.value, onValueChange = { code.value = it.filter { c -> c.isDigit() }.take(6); error.value = null },
                singleLine = true, label = { Text("Код подтверждения") },
                leadingIcon = { Icon(Icons.Rounded.Lock, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                shape = MaterialTheme.shapes.large, modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(16.dp))
            // Enabled only at exactly six digits, which matches the cap in the code field above.
            PrimaryButton(
                text = "Войти", onClick = {
                    if (busy.value) return@PrimaryButton
                    busy.value = true
                    scope.launch { verifyCodeAction(session, phone, code, error, busy) }
                }, enabled = code.value.length == 6, busy = busy.value,
            )
            Spacer(Modifier.height(4.dp))
            // Enabled only when the resendLeft counter is 0 and nothing is in flight.
            // ResendButtonLabel reads the same counter for its text.
            TextButton(
                onClick = {
                    if (busy.value) return@TextButton
                    busy.value = true
                    scope.launch { resendCodeAction(session, phone, devCode, resendLeft, error, busy) }
                }, modifier = Modifier.fillMaxWidth(), enabled = resendLeft.value == 0 && !busy.value,
            ) { ResendButtonLabel(resendLeft) }
            // Sets codeSent to false and clears the typed code and error. The phone value and busy
            // are left untouched, so the earlier number stays filled in.
            TextButton(
                onClick = { codeSent.value = false; code.value = ""; error.value = null },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Использовать другой номер") }
            // Reads devCode into a local val so the null check smart-casts it. The Paste lambda
            // then captures that one value.
            val testCode = devCode.value
            if (testCode != null) {
                Spacer(Modifier.height(8.dp))
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Тестовый код: $testCode", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                    // Passes testCode straight to verifyDevCodeAction instead of writing it into
                    // the code field. This handler neither reads nor sets busy.
                    TextButton(onClick = { scope.launch { verifyDevCodeAction(session, testCode, phone, error) } }) { Text("Вставить") }
                }
            }
        }
    }
}
