/*
 * Computes the next recording state from the current state and one event as a pure function. Any
 * event a state does not handle leaves the state unchanged.
 */
package com.selvevik.android

fun reduce(state: RecordState, event: RecordEvent): RecordState = when (state) {
    RecordState.Idle -> when (event) {
        RecordEvent.Press -> RecordState.Recording
        else -> state
    }
    RecordState.Recording -> when (event) {
        RecordEvent.ReleaseToSend -> RecordState.SendRequested
        RecordEvent.SlideLock -> RecordState.Locked
        RecordEvent.SlideCancel -> RecordState.ConfirmCancel
        else -> state
    }
    RecordState.Locked -> when (event) {
        RecordEvent.SlideCancel -> RecordState.ConfirmCancel
        RecordEvent.Stop -> RecordState.Preview
        // Releasing after a lock goes to Preview rather than sending, unlike a release while still
        // holding in Recording.
        RecordEvent.ReleaseToSend -> RecordState.Preview
        else -> state
    }
    RecordState.ConfirmCancel -> when (event) {
        RecordEvent.ConfirmDiscard -> RecordState.Idle
        // Choosing to keep the recording after a cancel prompt goes to Preview, not back to
        // Recording.
        RecordEvent.KeepRecording -> RecordState.Preview
        else -> state
    }
    RecordState.Preview -> when (event) {
        RecordEvent.ReleaseToSend -> RecordState.SendRequested
        RecordEvent.Discard -> RecordState.Idle
        else -> state
    }
    // SendRequested has no outgoing transitions.
    RecordState.SendRequested -> state
}
