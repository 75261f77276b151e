/*
 * Posts one high-importance notification per chat, tagged by chat id under a fixed numeric id. A
 * newer message in the same chat therefore replaces the older one, and cancel removes it by the
 * same tag. showMessage creates the channel itself, so it does not need ensureChannel to have run
 * first.
 */
package com.selvevik.android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/** Message notifications, one per chat; opening the chat cancels its notification. */
object Notifier {
    private const val CHANNEL = "messages"

    fun ensureChannel(context: Context) {
        context.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(NotificationChannel(CHANNEL, "Сообщения", NotificationManager.IMPORTANCE_HIGH))
    }

    fun showMessage(context: Context, chatId: String, title: String, text: String) {
        ensureChannel(context)
        // The chat id's hash is the request code; FLAG_UPDATE_CURRENT updates an existing
        // PendingIntent with the same code instead of adding another.
        val open = PendingIntent.getActivity(
            context, chatId.hashCode(),
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_brand)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(open)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // Without the notification permission nothing is shown.
        runCatching { NotificationManagerCompat.from(context).notify(chatId, ID, notification) }
    }

    fun cancel(context: Context, chatId: String) = NotificationManagerCompat.from(context).cancel(chatId, ID)

    /**
     * This id is shared by notify and cancel; the chat tag is what separates one chat from
     * another.
     */
    private const val ID = 1
}
