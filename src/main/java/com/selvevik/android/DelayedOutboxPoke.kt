/*
 * Waits delayMs, then runs AppCore's guarded outbox flush, passing mine along.
 */
package com.selvevik.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedOutboxPoke(private val delayMs: Long, private val mine: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(delayMs)
        AppCore.flushGuarded(mine)
    }
}
