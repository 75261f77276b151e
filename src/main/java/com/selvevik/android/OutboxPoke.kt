/*
 * Runs AppCore's guarded outbox flush at once, passing mine through.
 */
package com.selvevik.android

import kotlinx.coroutines.CoroutineScope

internal class OutboxPoke(private val mine: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        AppCore.flushGuarded(mine)
    }
}
