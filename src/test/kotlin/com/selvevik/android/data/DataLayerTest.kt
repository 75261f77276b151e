package com.selvevik.android.data

import com.selvevik.android.Peer
import com.selvevik.android.stub.AndroidKeyStoreStub
import com.selvevik.android.stub.ChatServerStub
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer as the app joins it, against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val server = ChatServerStub()
    private lateinit var url: String

    @Before fun setUp() {
        AndroidKeyStoreStub.install()
        url = server.start()
    }

    @After fun tearDown() = server.stop()

    @Test fun signInRefusesWrongCodeAndRefreshesTheToken() = runBlocking {
        val d = Peer(url, "+79990000001")
        assertEquals(30, d.session.requestCode(d.phone))
        val wrong = runCatching { d.session.verify(d.phone, "000000") }.exceptionOrNull()
        assertEquals(401, (wrong as HttpStatusException).code)
        assertNull(d.session.tokens.value)

        server.accessTtlMs = 30_000 // inside the refresh margin: every read refreshes
        d.session.verify(d.phone, d.session.lastDevCode!!)
        val first = d.session.tokens.value!!.accessToken
        val fresh = d.session.validAccessToken()
        assertNotEquals(first, fresh)
        assertEquals(emptyList<Any>(), d.chatApi.listChats()) // the fresh token is accepted

        server.revokeSessions() // a refresh rejected with 401 signs out
        assertNull(d.session.validAccessToken())
        assertNull(d.session.tokens.value)
    }

    @Test fun messageIsEncryptedEndToEndAndArrivesOverTheFeedWithReceipts() = runBlocking {
        val alice = Peer(url, "+79990000001").signIn()
        val bob = Peer(url, "+79990000002").signIn()
        val chatId = alice.chatApi.openChat(bob.phone)
        assertEquals(chatId, bob.chatApi.openChat(alice.phone))
        val bobFeed = bob.feed(url)
        val aliceFeed = alice.feed(url)
        withTimeout(10_000) { bobFeed.connected.first { it }; aliceFeed.connected.first { it } }

        val incoming = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { bobFeed.events.first() } }
        val sent = alice.repo(chatId, bob.phone).sendText("Привет, Боб").single()
        assertEquals(DeliveryState.SENT, DeliveryState.from(sent.stateRaw))
        val onServer = server.storedMessages(chatId).single()
        assertEquals("", onServer.text)
        assertTrue(onServer.ciphertext.size() > 0)
        assertEquals("Привет, Боб", bob.inbox.ingest(incoming.await()).text)

        // The reply goes the other way on the established session; the list shows both.
        bob.repo(chatId, alice.phone).sendText("И тебе привет")
        alice.repo(chatId, bob.phone).sync()
        assertEquals(listOf("Привет, Боб", "И тебе привет"), alice.store.messages(chatId).map { it.text })

        val receipt = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { aliceFeed.receipts.first() } }
        bob.repo(chatId, alice.phone).markRead()
        val r = receipt.await()
        assertEquals("read", r.type)
        alice.store.applyReceipt(r.chatId, alice.sender, r.upToServerId, DeliveryState.READ)
        assertEquals(DeliveryState.READ, DeliveryState.from(alice.store.message(sent.clientMessageId)!!.stateRaw))
        assertTrue(alice.repo(chatId, bob.phone).safetyNumber()!!.length >= 60)
        bobFeed.close(); aliceFeed.close()
    }

    @Test fun mediaBlobIsUploadedEncryptedAndDecryptsBack() = runBlocking {
        val d = Peer(url, "+79990000003").signIn()
        val plain = ByteArray(100_000) { (it % 251).toByte() }
        val key = MediaCrypto.newKey()
        val nonce = MediaCrypto.newNonce()
        var progress = 0f
        val objectKey = d.mediaApi.upload(MediaCrypto.encrypt(plain, key, nonce)) { progress = it }
        assertEquals(1f, progress)
        val blob = d.mediaApi.download(objectKey, plain.size + 16L)
        assertTrue(!blob.contentEquals(plain))
        assertArrayEquals(plain, MediaCrypto.decrypt(blob, key, nonce))
    }
}
