package com.selvevik.android

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.selvevik.android.data.AndroidKeystoreKeyProvider
import com.selvevik.android.data.ChatRepository
import com.selvevik.android.data.E2EE
import com.selvevik.android.data.HttpAuthApi
import com.selvevik.android.data.HttpChatApi
import com.selvevik.android.data.InMemoryTokenStore
import com.selvevik.android.data.KeyApi
import com.selvevik.android.data.MediaApi
import com.selvevik.android.data.MessageInbox
import com.selvevik.android.data.MessageStore
import com.selvevik.android.data.RealtimeFeed
import com.selvevik.android.data.SessionManager
import com.selvevik.android.db.MessengerDb
import com.selvevik.android.stub.AndroidKeyStoreStub
import com.selvevik.android.stub.ChatServerStub
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** Starts the server stand-in and points the app at it before the activity starts; with [phone]
 *  that number is signed in first and its keys are published. */
class ServerRule(private val phone: String? = null) : ExternalResource() {
    val server = ChatServerStub()
    lateinit var url: String
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        AndroidKeyStoreStub.install()
        url = server.start()
        ServerConfig.set(context, url)
        if (phone == null) return
        AppCore.init(context)
        runBlocking { AppCore.session.requestCode(phone); AppCore.session.verify(phone, AppCore.session.lastDevCode!!) }
        val deadline = System.currentTimeMillis() + 15_000
        while (server.account(phone).keys == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    override fun after() = server.stop()
}

/** Another account on its own device, built from the app's data layer. */
class Peer(url: String, val phone: String) {
    private val context: Context = ApplicationProvider.getApplicationContext()
    val session = SessionManager(HttpAuthApi(url), InMemoryTokenStore(), AndroidKeystoreKeyProvider("key-$phone"), "peer")
    private val db = MessengerDb(AndroidSqliteDriver(MessengerDb.Schema, context, "peer-$phone.db"))
    val store = MessageStore(db)
    private val token: suspend () -> String? = { session.validAccessToken() }
    private val refresh: suspend (String?) -> String? = { it?.let { t -> session.forceRefresh(t) } }
    val chatApi = HttpChatApi(url, token, refresh)
    val mediaApi = MediaApi(url, token, refresh)
    val e2ee = E2EE(db, KeyApi(url, token, refresh), context.getSharedPreferences("e2ee-peer-$phone", 0))
    val inbox = MessageInbox(store, e2ee) { session.tokens.value?.accountId }
    val sender get() = "acc:" + session.tokens.value!!.accountId

    suspend fun signIn() = apply {
        session.requestCode(phone)
        session.verify(phone, session.lastDevCode!!)
        e2ee.ensureRegistered()
    }

    fun repo(chatId: String, peerPhone: String) = ChatRepository(store, chatApi, chatId, sender, peerPhone, e2ee, inbox, mediaApi)

    fun feed(url: String) = RealtimeFeed(url, session.tokens.value!!.accountId, token).also { it.start() }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) = try {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    println(onRoot(useUnmergedTree = true).printToString())
    throw e
}

fun SemanticsNodeInteractionsProvider.hasText(text: String) =
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
