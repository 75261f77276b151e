package com.selvevik.android

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** Keeps the process, and with it the realtime feed, running while signed in. */
class MessengerService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppCore.init(this)
        val tokens = AppCore.session.tokens.value ?: run { stopSelf(); return START_NOT_STICKY }
        AppCore.feedFor(tokens.accountId)
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        // startService can throw while the app is in the background.
        fun start(context: Context) {
            runCatching { context.startService(Intent(context, MessengerService::class.java)) }
        }
    }
}
