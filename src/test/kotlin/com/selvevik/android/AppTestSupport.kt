package com.selvevik.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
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

    /** A picture on the device, as the image picker hands it back: a content Uri. */
    fun picture(name: String): Uri {
        val file = File(File(context.cacheDir, "outgoing").apply { mkdirs() }, name)
        val bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 99, 214)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, "com.selvevik.android.files", file)
    }
}

/** Attaches [uri] in the open chat, answering the image picker as the device would. */
fun AndroidComposeTestRule<*, out ComponentActivity>.attach(uri: Uri) {
    onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction())).onFirst().performClick()
    val activity = shadowOf(activity)
    val request = activity.nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
    activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/** Sends [text] from the open chat's composer. */
fun ComposeTestRule.send(text: String) {
    onNodeWithText("Message").performTextInput(text)
    onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction())).onLast().performClick()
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
