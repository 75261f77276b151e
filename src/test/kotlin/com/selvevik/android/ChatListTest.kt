package com.selvevik.android

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatListTest {
    private val me = "+79990000001"
    @get:Rule(order = 0) val app = ServerRule(me)
    @get:Rule(order = 1) val serverDown = object : ExternalResource() {
        override fun before() { app.server.unavailable = true }
    }
    @get:Rule(order = 2) val ui = createAndroidComposeRule<MainActivity>()

    @Test fun failedFirstLoadShowsTheErrorThenTheListArrivesAndReloadsLive() = runBlocking {
        ui.waitForText("Не удалось загрузить чаты — проверьте сеть.")
        app.server.unavailable = false
        ui.waitForText("Чатов пока нет — начните новый.")

        val bob = Peer(app.url, "+79990000002").signIn()
        val chatId = bob.chatApi.openChat(me)
        bob.repo(chatId, me).sendText("Первое")
        ui.waitForText("Первое")
        ui.waitForText("+7 (999) 000-00-02")
        bob.repo(chatId, me).sendText("Второе")
        ui.waitForText("Второе")
        ui.waitForText("2")
    }
}
