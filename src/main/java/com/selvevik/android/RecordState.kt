/*
 * Defines the six states reduce moves between. SendRequested is terminal because reduce returns it
 * for every event.
 */
package com.selvevik.android

sealed interface RecordState {
    data object Idle : RecordState
    data object Recording : RecordState
    data object Locked : RecordState
    data object ConfirmCancel : RecordState
    data object Preview : RecordState
    data object SendRequested : RecordState
}
