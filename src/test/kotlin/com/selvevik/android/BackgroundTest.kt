package com.selvevik.android

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.os.PowerManager
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selvevik.android.data.NotifHealth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val me = "+79990000001"
    @get:Rule(order = 0) val app = ServerRule(me)
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    private val notifications get() = shadowOf(app.context.getSystemService(NotificationManager::class.java)).allNotifications
    private fun title(i: Int) = notifications[i].extras.getString("android.title")

    @Test fun serviceRunsWhileSignedInAndMessagesForOtherChatsNotify() = runBlocking {
        val application = app.context as Application
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ui.waitForText("Чаты")
        assertEquals(MessengerService::class.java.name, shadowOf(application).nextStartedService.component!!.className)
        val service = Robolectric.buildService(MessengerService::class.java).create()
        service.startCommand(0, 1)
        assertNotNull(AppCore.feed)

        // A message for a chat that is not on screen notifies, titled by the formatted number.
        val bob = Peer(app.url, "+79990000002").signIn()
        val chatId = bob.chatApi.openChat(me)
        bob.repo(chatId, me).sendText("Ты тут?")
        ui.waitUntil(10_000) { notifications.size == 1 }
        assertEquals("+7 (999) 000-00-02", title(0))

        // Opening the chat cancels it; messages for the open chat and own messages do not notify.
        ui.onNodeWithText("+7 (999) 000-00-02").performClick()
        ui.waitUntil(5_000) { notifications.isEmpty() }
        bob.repo(chatId, me).sendText("Я тут")
        ui.waitForText("Я тут")
        assertTrue(notifications.isEmpty())

        // Notification health follows the system settings; the battery hint can be muted.
        val power = shadowOf(app.context.getSystemService(PowerManager::class.java))
        power.setIgnoringBatteryOptimizations(app.context.packageName, false)
        NotifHealth.refresh(app.context)
        assertEquals(NotifHealth.Status.BATTERY_RESTRICTED, NotifHealth.status.value)
        shadowOf(app.context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        NotifHealth.refresh(app.context)
        assertEquals(NotifHealth.Status.NOTIFICATIONS_OFF, NotifHealth.status.value)
        shadowOf(app.context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        ui.runOnUiThread { ui.activity.onBackPressedDispatcher.onBackPressed() }
        NotifHealth.refresh(app.context)
        ui.waitForText("Экономия батареи может задерживать сообщения")
        ui.onNodeWithText("Скрыть").performClick()
        assertEquals(NotifHealth.Status.OK, NotifHealth.status.value)
        power.setIgnoringBatteryOptimizations(app.context.packageName, true)

        // Signing out stops the service and the feed.
        ui.onNodeWithContentDescription("Настройки").performClick()
        ui.onNodeWithText("Выйти из аккаунта").performClick()
        ui.waitForText("Получить код")
        assertEquals(MessengerService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)
        assertEquals(null, AppCore.feed)
    }
}
