package com.selvevik.android.data

import android.content.Context
import android.os.PowerManager
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Readings of the two things outside the app that decide whether a message
 *  notification can arrive at all: whether notifications are enabled and
 *  whether the app is exempt from battery optimization. */
object NotifHealth {
    private val _status = MutableStateFlow(Status.OK)
    val status: StateFlow<Status> = _status.asStateFlow()

    /**
     * NOTIFICATIONS_OFF takes precedence and cannot be muted; for example, (false, false, true)
     * still gives NOTIFICATIONS_OFF. The battery state only surfaces while the hint is not muted.
     */
    internal fun decide(notificationsEnabled: Boolean, batteryExempt: Boolean, batteryHintMuted: Boolean): Status = when {
        !notificationsEnabled -> Status.NOTIFICATIONS_OFF
        !batteryExempt && !batteryHintMuted -> Status.BATTERY_RESTRICTED
        else -> Status.OK
    }

    fun refresh(context: Context) {
        val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        _status.value = decide(enabled, batteryExempt(context), batteryHintMuted)
    }

    /** Set once the user dismisses the battery hint. Only the battery state can
     *  be muted; NOTIFICATIONS_OFF is still reported. */
    @Volatile private var batteryHintMuted = false

    fun muteBatteryHint(context: Context) {
        // The flag is set before refreshing so that the status published by refresh already
        // reflects the mute.
        batteryHintMuted = true
        refresh(context)
    }

    private fun batteryExempt(context: Context): Boolean {
        // When no PowerManager is available, the app counts as exempt, so BATTERY_RESTRICTED is
        // never reported.
        val pm = context.getSystemService(PowerManager::class.java) ?: return true
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    enum class Status { OK, NOTIFICATIONS_OFF, BATTERY_RESTRICTED }
}
