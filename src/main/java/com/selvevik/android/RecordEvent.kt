/*
 * Defines the singleton inputs that reduce uses to move a voice or video recording between states.
 */
package com.selvevik.android

sealed interface RecordEvent {
    data object Press : RecordEvent
    data object SlideLock : RecordEvent
    data object SlideCancel : RecordEvent
    data object ReleaseToSend : RecordEvent
    data object Stop : RecordEvent
    data object ConfirmDiscard : RecordEvent
    data object KeepRecording : RecordEvent
    /**
     * Only has an effect in Preview, where it returns to Idle.
     */
    data object Discard : RecordEvent
}
