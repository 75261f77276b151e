/*
 * Follows one pointer from first touch until it lifts, reporting press, then at most one of
 * release, lock or cancel. Drag offsets accumulate from per-event position changes.
 */
package com.selvevik.android

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange

/** Raw pointer tracking for press-hold, slide-up-to-lock and slide-left-to-cancel. */
internal suspend fun AwaitPointerEventScope.trackMicGesture(
    onPress: () -> Unit,
    onRelease: () -> Unit,
    lockPx: Float,
    onSlideLock: () -> Unit,
    cancelPx: Float,
    onSlideCancel: () -> Unit,
) {
    awaitFirstDown(requireUnconsumed = false)
    onPress()
    var dragX = 0f
    var dragY = 0f
    var done = false
    while (true) {
        val event = awaitPointerEvent()
        // An event with no changes ends tracking without calling onRelease.
        val change = event.changes.firstOrNull() ?: break
        if (!change.pressed) {
            if (!done) onRelease()
            break
        } else {
            dragX += change.positionChange().x
            dragY += change.positionChange().y
            when {
                // Screen y grows downward, so -dragY passes lockPx only after an upward slide;
                // lock is tested first and wins when both thresholds pass in one event.
                !done && -dragY > lockPx -> { onSlideLock(); done = true }
                !done && -dragX > cancelPx -> { onSlideCancel(); done = true }
            }
        }
    }
}
