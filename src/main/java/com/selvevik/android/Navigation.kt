/*
 * Lists the signed-in destinations and the animations used to move between them.
 * AnimatedScreenSwitcher hands each target Nav to AnimatedContent, which keeps the old screen
 * composed while the new one comes in. content draws whichever Nav it is given, once per screen in
 * the transition.
 */
package com.selvevik.android

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable

/** The signed-in screens. */
sealed interface Nav {
    data object ChatList : Nav
    data object NewChat : Nav
    data object Settings : Nav
    data class Chat(val chatId: String, val peerPhone: String) : Nav
}

/** Shared motion specs. */
object Motion {
    val emphasized: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    /**
     * The old screen fades out within 90 ms, and the new one waits those 90 ms before fading and
     * scaling up from 0.92, so the two barely overlap.
     */
    val fadeThroughEnter: EnterTransition = fadeIn(tween(210, delayMillis = 90)) + scaleIn(tween(210, delayMillis = 90), initialScale = 0.92f)
    val fadeThroughExit: ExitTransition = fadeOut(tween(90))
    /**
     * The new content fades in after a 60 ms delay and slides in from one sixth of its width.
     */
    val phaseEnter: EnterTransition = fadeIn(tween(220, delayMillis = 60)) + slideInHorizontally(tween(320, easing = emphasized)) { it / 6 }
}

/** Switches between screens, sliding forward (deeper) or backward. */
@Composable
fun AnimatedScreenSwitcher(target: Nav, forward: Boolean, content: @Composable (Nav) -> Unit) {
    AnimatedContent(
        targetState = target,
        transitionSpec = {
            val dir = if (forward) 1 else -1
            (slideInHorizontally(tween(320, easing = Motion.emphasized)) { dir * it / 4 } + fadeIn(tween(220))) togetherWith
                (slideOutHorizontally(tween(320, easing = Motion.emphasized)) { -dir * it / 4 } + fadeOut(tween(160)))
        },
        label = "screens",
    ) { content(it) }
}
