package com.selvevik.android

import android.content.Context

import kotlinx.coroutines.CoroutineScope

internal class TokenWatcher(private val app: Context) {
    // Follows the session: a signed-out state stops the feed and watchdog, a signed-in one starts them.
    suspend operator fun invoke(scope: CoroutineScope) {
        AppCore.session.tokens.collect { tokens ->
            if (tokens == null) {
                AppCore.shutdownFeed()
                ServiceWatchdogWorker.cancel(app)
            } else {
                AppCore.feedFor(tokens.accountId)
                ServiceWatchdogWorker.schedule(app)
                // A registration failure is swallowed here, because throwing would end the collect
                // and stop session tracking.
                runCatching { AppCore.e2ee.ensureRegistered() }
            }
        }
    }
}
