package com.selvevik.android

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import com.selvevik.android.data.RealtimeFeed
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val me = "+79990000001"
    @get:Rule(order = 0) val app = ServerRule(me)
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    private fun menu(text: String, item: String) {
        ui.onAllNodesWithText(text).onLast().performTouchInput { longClick() }
        ui.onNodeWithText(item).performClick()
    }

    @Test fun encryptedConversationWithReceiptsRepliesAndRetry() = runBlocking {
        val bob = Peer(app.url, "+79990000002").signIn()
        val chatId = bob.chatApi.openChat(me)
        bob.repo(chatId, me).sendText("Привет от Боба")

        // The list names the chat by number, shows the decrypted preview, and opens the chat.
        ui.waitForText("Привет от Боба")
        ui.onNodeWithText("+7 (999) 000-00-02").performClick()
        ui.waitForText("Message")

        val bobFeed: RealtimeFeed = bob.feed(app.url)
        withTimeout(10_000) { bobFeed.connected.first { it } }
        ui.send("Привет, Боб")
        ui.waitForText("Отправлено")
        val mine = app.server.storedMessages(chatId).last()
        assertEquals("", mine.text)
        assertEquals("Привет, Боб", bob.inbox.ingest(mine).text)

        // Receipts move the label; the reply shows up in the open chat at once.
        bob.chatApi.markDelivered(chatId, mine.id.toLong())
        ui.waitForText("Доставлено")
        bob.repo(chatId, me).markRead()
        ui.waitForText("Прочитано")
        bob.repo(chatId, me).sendText("Как дела?")
        ui.waitForText("Как дела?")

        // Reply with a quote: the quote travels inside the ciphertext.
        menu("Как дела?", "Ответить")
        ui.send("Отлично")
        ui.waitUntil(10_000) { ui.onAllNodesWithText("Как дела?").fetchSemanticsNodes().size == 2 }
        val reply = bob.inbox.ingest(app.server.storedMessages(chatId).last())
        assertEquals("Отлично", reply.text)
        assertTrue(reply.quoteBlob != null)

        menu("Привет от Боба", "Копировать")
        assertEquals("Привет от Боба", ui.activity.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        menu("Привет от Боба", "Удалить у себя")
        ui.waitUntil(5_000) { !ui.hasText("Привет от Боба") }

        // A send that fails is marked and delivered by «Повторить».
        app.server.unavailable = true
        ui.send("Со второй попытки")
        ui.waitForText("Не доставлено")
        app.server.unavailable = false
        ui.onNodeWithText("Повторить").performClick()
        ui.waitUntil(10_000) { !ui.hasText("Не доставлено") }
        assertEquals("Со второй попытки", bob.inbox.ingest(app.server.storedMessages(chatId).last()).text)

        // Safety number and session reset.
        ui.onNodeWithContentDescription("Меню").performClick()
        ui.onNodeWithText("Код безопасности").performClick()
        val safetyNumber = SemanticsMatcher("12 groups of 5 digits") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("(\\d{5} ){11}\\d{5}").matches(it.text) }
        }
        ui.waitUntil(5_000) { ui.onAllNodes(safetyNumber).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithText("OK").performClick()
        ui.onNodeWithContentDescription("Меню").performClick()
        ui.onNodeWithText("Сбросить сессию").performClick()
        ui.waitForText("Сессия сброшена", substring = true)
        bobFeed.close()
    }
}
