/*
 * Shows the sign-in screen in Compose. It keeps every piece of login state as remembered state:
 * the phone, the code, the phase flag, a dev code, the error, the busy flag and the resend
 * countdown. It hands these mutable holders, together with the coroutine scope and the session, to
 * LoginStepContent, so the step content can read and change them. When codeSent flips,
 * AnimatedContent swaps the step shown, and the error banner below reflects the current error
 * value.
 */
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selvevik.android.data.SessionManager

import kotlinx.coroutines.delay

// Стартовое значение счётчика повторной отправки кода, в секундах.
internal const val RESEND_FALLBACK_SECONDS = 30

/**
 * Has no parameters besides the session, so all screen state lives here and is lost if this
 * composable leaves composition.
 */
@Composable
fun LoginScreen(session: SessionManager) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Starts as "+" so the phone field opens with the international prefix already typed.
    val phone = remember { mutableStateOf("+") }
    val code = remember { mutableStateOf("") }
    val codeSent = remember { mutableStateOf(false) }   // false = телефон, true = код
    // Null until some step assigns it; it is passed along only to LoginStepContent.
    val devCode = remember { mutableStateOf<String?>(null) }
    // Null means no error. The same value feeds both LoginStepContent and ErrorBanner.
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Счётчик до возможности повторной отправки кода.
    val resendLeft = remember { mutableStateOf(RESEND_FALLBACK_SECONDS) }
    // The effect is keyed on resendLeft, so each decrement restarts it, giving one tick per second
    // until it stops at 0. Assigning a new value from a code request restarts the countdown from
    // that value.
    LaunchedEffect(resendLeft.value) {
        // The countdown runs from the first composition, before any code is sent: 30 becomes 29
        // after one second and reaches 0 after thirty seconds, where the guard stops further
        // ticks.
        if (resendLeft.value > 0) { delay(1000); resendLeft.value-- }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // imePadding shrinks the usable area while the keyboard is open, and verticalScroll on the
        // column keeps the form reachable.
        Box(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding()
                .padding(horizontal = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // widthIn caps the form at 420dp on wide screens, while fillMaxWidth lets it use the
            // full width on phones.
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
                    targetState = codeSent.value,
                    transitionSpec = {
                        Motion.phaseEnter togetherWith
                            fadeOut(tween(120))
                    },
                    label = "loginPhase",
                ) { sent ->
                    LoginStepContent(sent, scope, session, phone, error, busy, devCode, resendLeft, codeSent, code)
                }

                Spacer(Modifier.height(16.dp))
                // animateContentSize animates the banner's height as an error message appears,
                // changes or clears.
                ErrorBanner(error.value, Modifier.animateContentSize())
                Spacer(Modifier.height(20.dp))
                // Маркер сквозного шифрования.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // contentDescription is null because the text beside the icon carries the
                    // meaning for screen readers.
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
                // Bottom spacing so the last row does not touch the scroll edge.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
