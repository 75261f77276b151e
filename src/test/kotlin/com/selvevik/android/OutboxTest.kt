package com.selvevik.android

import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import messenger.v1.Media
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OutboxTest {
    private val me = "+79990000001"
    @get:Rule(order = 0) val app = ServerRule(me)
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    private var lastNetwork: NetworkInfo? = null

    /** The device's network going away and coming back, as its connectivity callbacks tell it. */
    private fun network(up: Boolean) {
        val cm = app.context.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork ?: ShadowNetwork.newInstance(1)
        if (up) lastNetwork?.let { shadowOf(cm).setActiveNetworkInfo(it) } else {
            lastNetwork = cm.activeNetworkInfo
            shadowOf(cm).setActiveNetworkInfo(null)
        }
        ui.runOnUiThread { shadowOf(cm).networkCallbacks.forEach { if (up) it.onAvailable(network) else it.onLost(network) } }
    }

    private fun delivered(chatId: String, count: Int, timeoutMs: Long = 15_000) =
        ui.waitUntil(timeoutMs) { app.server.storedMessages(chatId).size == count }

    @Test fun failedSendsAreRetriedByTickerNetworkAndReconnectAndTheBannerTellsWhy() = runBlocking {
        val bob = Peer(app.url, "+79990000002").signIn()
        val chatId = bob.chatApi.openChat(me)
        bob.repo(chatId, me).sendText("Привет")
        ui.waitForText("+7 (999) 000-00-02")
        ui.onNodeWithText("+7 (999) 000-00-02").performClick()
        ui.waitForText("Привет")

        // Offline: the banner waits for the network and a failed send waits too.
        network(up = false)
        ui.waitForText("Ожидание сети…")
        app.server.unavailable = true
        ui.send("один")
        ui.waitForText("Ожидает сети…")
        // The network is back but the server is not: that flush fails and the ticker retries later.
        network(up = true)
        ui.waitUntil(5_000) { !ui.hasText("Ожидание сети…") }
        Thread.sleep(1_000)
        app.server.unavailable = false
        delivered(chatId, 2, timeoutMs = 45_000)

        // The network returning retries at once.
        app.server.unavailable = true
        ui.send("два")
        ui.waitForText("Не доставлено")
        app.server.unavailable = false
        network(up = true)
        delivered(chatId, 3)

        // While the feed is down the banner says so; its reconnect retries the outbox.
        app.server.unavailable = true
        app.server.dropSockets()
        ui.waitForText("Подключение…")
        ui.send("три")
        ui.waitForText("Не доставлено")
        app.server.unavailable = false
        delivered(chatId, 4, timeoutMs = 30_000)
        ui.waitUntil(10_000) { !ui.hasText("Подключение…") }

        // A photo whose upload never finished is uploaded again.
        app.server.unavailable = true
        ui.attach(app.picture("later.png"))
        ui.waitForText("Не доставлено", timeoutMs = 20_000)
        app.server.unavailable = false
        network(up = true)
        delivered(chatId, 5)
        val photo = Media.MediaContent.parseFrom(bob.inbox.ingest(app.server.storedMessages(chatId).last()).mediaBlob)
        assertTrue(photo.objectKey.isNotEmpty())
        assertEquals(listOf("один", "два", "три"), app.server.storedMessages(chatId).drop(1).take(3).map { bob.inbox.ingest(it).text })
    }
}
