package com.selvevik.android

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardType
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selvevik.android.data.SessionManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Стартовое значение счётчика повторной отправки кода, в секундах.
private const val RESEND_FALLBACK_SECONDS = 30

@Composable
fun LoginScreen(session: SessionManager) {
    val scope = rememberCoroutineScope()
    // The field starts with a "+" prefix. The button below stays disabled until something more
    // than that prefix is typed.
    var phone by remember { mutableStateOf("+") }
    var code  by remember { mutableStateOf("") }
    var codeSent by remember { mutableStateOf(false) }   // false = телефон, true = код
    var devCode       by remember { mutableStateOf<String?>(null) }
    var error         by remember { mutableStateOf<String?>(null) }
    var busy          by remember { mutableStateOf(false) }
    // Счётчик до возможности повторной отправки кода.
    var resendLeft    by remember { mutableStateOf(RESEND_FALLBACK_SECONDS) }
    // The effect is keyed on resendLeft, so each decrement restarts it, giving one tick per second
    // until it stops at 0. Assigning a new value from authStart restarts the countdown from that
    // value.
    LaunchedEffect(resendLeft) {
        if (resendLeft > 0) { delay(1000); resendLeft-- }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding()
                .padding(horizontal = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier.widthIn(max = 420.dp).fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                BrandMark(size = 76.dp)
                Spacer(Modifier.height(20.dp))
                Wordmark(fontSize = 24.sp)
                Spacer(Modifier.height(16.dp))

                // Фаза входа: ввод телефона или ввод кода.
                AnimatedContent(
                    targetState = codeSent,
                    transitionSpec = {
                        Motion.phaseEnter togetherWith
                            fadeOut(tween(120))
                    },
                    label = "loginPhase",
                ) { sent ->
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // All state lives outside AnimatedContent, so going back from the code
                        // phase keeps the entered phone.
                        if (!sent) {
                            Text("Что бы продолжить,\nнужно подтвердить номер телефона.", textAlign = TextAlign.Center)
                            // Editing the number clears any shown error.
                            LiquidField(phone, { phone = it; error = null }, "Телефон", keyboardType = KeyboardType.Phone)
                            // This is enabled only with at least 5 characters. "+1234" is the
                            // shortest accepted input.
                            LiquidButton(
                                if (busy) "Отправляем…" else "Продолжить",
                                enabled = !busy && phone != "+" && phone.length >= 5,
                                modifier = Modifier.liquidPress(),
                                onClick = {
                                    error = null; busy = true
                                    scope.launch {
                                        // The phone string is sent exactly as typed. The same
                                        // value is reused by authVerify later.
                                        runCatching { session.api.authStart(phone) }
                                            .onSuccess { r ->
                                                devCode = r.dev_code; codeSent = true
                                                // A cooldown of zero or less from the server falls
                                                // back to 30 seconds. For example, cooldown_seconds
                                                // = 0 gives 30, and 60 gives 60.
                                                resendLeft = if (r.cooldown_seconds > 0) r.cooldown_seconds else RESEND_FALLBACK_SECONDS
                                            }
                                            .onFailure { error = it.message }
                                        // Runs after either outcome, so the button is enabled
                                        // again after a failure as well as a success.
                                        busy = false
                                    }
                                },
                            )
                        } else {
                            Text("Введите код подтверждения,\nотправленный на ваш телефон.", textAlign = TextAlign.Center)
                            // Editing the code clears any shown error.
                            LiquidField(code, { code = it; error = null }, "Код", keyboardType = KeyboardType.Number)
                            // This is enabled only with a code of at least 4 characters.
                            LiquidButton(
                                if (busy) "Проверяем…" else "Войти",
                                enabled = !busy && code.length >= 4,
                                modifier = Modifier.liquidPress(),
                                onClick = {
                                    error = null; busy = true
                                    scope.launch {
                                        runCatching { session.api.authVerify(phone, code) }
                                            .onSuccess { session.setToken(it.token) }
                                            .onFailure { error = it.message }
                                        // busy is cleared even after setToken, so the button is
                                        // usable again if this screen stays shown.
                                        busy = false
                                    }
                                },
                            )
                            // Подсказка с кодом от сервера и повторная отправка с обратным отсчётом.
                            if (devCode != null) {
                                Spacer(Modifier.height(6.dp))
                                // This shows only when the server returned dev_code. The value
                                // stays until the next authStart replaces it.
                                Text("DEV код: $devCode", color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall)
                            }
                            // Resending makes no request here. It clears the code and returns to
                            // the phone phase, where the next successful authStart sets a fresh
                            // countdown.
                            TextButton(
                                enabled = resendLeft == 0 && !busy,
                                onClick = {
                                    code = ""
                                    codeSent = false
                                    error = null
                                },
                            ) {
                                // The label and color switch together at 0, matching the point
                                // where the button becomes enabled.
                                Text(
                                    text = if (resendLeft > 0) "Отправить ещё раз через $resendLeft с" else "Отправить код ещё раз",
                                    color = if (resendLeft > 0) MaterialTheme.colorScheme.onSurfaceVariant
                                            else MaterialTheme.colorScheme.primary,
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))
                // A null error is passed through unchanged. animateContentSize smooths the height
                // change when the banner appears or disappears.
                ErrorBanner(error, Modifier.animateContentSize())
                Spacer(Modifier.height(20.dp))
                // Маркер сквозного шифрования.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Icon(
                        Icons.Rounded.Lock, contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.height(14.dp),
                    )
                    Text(
                        "Защищено сквозным шифрованием",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium,
                        fontSize = 11.sp,
                    )
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
