/*
 * Tests the data layer as the app joins it, through Peer helpers against the ServerRule server on
 * loopback. Sessions sign in, refresh and sign out; messages go encrypted over the chat API and
 * the feed socket with read receipts; a refused socket join backs off; media is encrypted and
 * uploaded; the store and inbox merge states. Each test drives ServerRule switches (access token
 * lifetime, unavailability, expiring tokens, revoked sessions) to force one code path, then
 * asserts on the client's resulting state.
 */
package com.selvevik.android.data

import com.selvevik.android.Peer
import com.selvevik.android.ServerRule
import com.google.protobuf.ByteString
import com.selvevik.android.db.Message
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import messenger.v1.Messenger

/** The data layer as the app joins it, against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule val app = ServerRule()
    private val server get() = app.server
    private val url get() = app.url

    @Test fun signInRefusesWrongCodeAndRefreshesTheToken() = runBlocking {
        val d = Peer(url, "+79990000001")
        assertEquals(30, d.session.requestCode(d.phone))
        val wrong = runCatching { d.session.verify(d.phone, "000000") }.exceptionOrNull()
        // A wrong code fails with HTTP 401 and leaves no tokens stored.
        assertEquals(401, (wrong as HttpStatusException).code)
        assertNull(d.session.tokens.value)

        server.accessTtlMs = 30_000 // inside the refresh margin: every read refreshes
        d.session.verify(d.phone, d.session.lastDevCode!!)
        val first = d.session.tokens.value!!.accessToken
        // The token is already inside the margin, so this call refreshes and returns a different
        // token.
        val fresh = d.session.validAccessToken()
        assertNotEquals(first, fresh)
        assertEquals(emptyList<Any>(), d.chatApi.listChats()) // the fresh token is accepted

        val held = d.session.tokens.value!!.accessToken
        server.unavailable = true // a refresh that fails otherwise keeps the session
        assertNull(d.session.validAccessToken())
        // The stored access token is still the one held before the outage.
        assertEquals(held, d.session.tokens.value!!.accessToken)
        server.unavailable = false

        server.accessTtlMs = 15 * 60_000
        // With a 15-minute lifetime, forceRefresh swaps the held token for one that would not
        // refresh by itself, so only the server-side expiry below causes the next refresh.
        val longLived = d.session.forceRefresh(held)
        server.expireAccessTokens() // a 401 refreshes once and retries
        assertEquals(emptyList<Any>(), d.chatApi.listChats())
        // The token changed, which shows the 401 path refreshed before its retry.
        assertNotEquals(longLived, d.session.tokens.value!!.accessToken)

        server.revokeSessions() // a refresh rejected with 401 signs out
        assertEquals(401, (runCatching { d.chatApi.listChats() }.exceptionOrNull() as HttpStatusException).code)
        // Once the refresh is rejected, the 401 reaches the caller and the tokens are cleared.
        assertNull(d.session.tokens.value)
    }

    @Test fun messageIsEncryptedEndToEndAndArrivesOverTheFeedWithReceipts() = runBlocking {
        val alice = Peer(url, "+79990000001").signIn()
        val bob = Peer(url, "+79990000002").signIn()
        val chatId = alice.chatApi.openChat(bob.phone)
        assertEquals(chatId, bob.chatApi.openChat(alice.phone))
        val bobFeed = bob.feed(url)
        val aliceFeed = alice.feed(url)
        // Both sockets must have joined before sending, or the pushed message could be missed.
        withTimeout(10_000) { bobFeed.connected.first { it }; aliceFeed.connected.first { it } }

        // UNDISPATCHED starts collecting at once, so bob is listening before alice sends.
        val incoming = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { bobFeed.events.first() } }
        val sent = alice.repo(chatId, bob.phone).sendText("Привет, Боб").single()
        assertEquals(DeliveryState.SENT, DeliveryState.from(sent.stateRaw))
        val onServer = server.storedMessages(chatId).single()
        // The server stores empty text and non-empty ciphertext; only bob's inbox recovers the
        // words.
        assertEquals("", onServer.text)
        assertTrue(onServer.ciphertext.size() > 0)
        assertEquals("Привет, Боб", bob.inbox.ingest(incoming.await()).text)

        // The reply goes the other way on the established session; the list shows both.
        bob.repo(chatId, alice.phone).sendText("И тебе привет")
        // sync pulls bob's reply into alice's store, after her own message.
        alice.repo(chatId, bob.phone).sync()
        assertEquals(listOf("Привет, Боб", "И тебе привет"), alice.store.messages(chatId).map { it.text })

        val receipt = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { aliceFeed.receipts.first() } }
        bob.repo(chatId, alice.phone).markRead()
        val r = receipt.await()
        assertEquals("read", r.type)
        // The receipt is applied by hand; passing alice's sender id limits it to her own rows up
        // to upToServerId.
        alice.store.applyReceipt(r.chatId, alice.sender, r.upToServerId, DeliveryState.READ)
        assertEquals(DeliveryState.READ, DeliveryState.from(alice.store.message(sent.clientMessageId)!!.stateRaw))
        // The safety number must be at least 60 characters.
        assertTrue(alice.repo(chatId, bob.phone).safetyNumber()!!.length >= 60)
        bobFeed.close(); aliceFeed.close()
    }

    @Test fun aRefusedJoinBacksOffInsteadOfRetryingEverySecond() = runBlocking {
        val d = Peer(url, "+79990000004").signIn()
        val connects = AtomicInteger()
        // The server opens the socket but refuses a join to another account's topic.
        val socket = ChatSocket(url, "account:another", { connects.incrementAndGet(); d.session.validAccessToken() }, {}, {})
        socket.start()
        Thread.sleep(5_000) // attempts at 0s, 1s and 3s; the next waits until 7s
        socket.close()
        // Waits of 1 s, 2 s and then 4 s double after each refused join, so exactly three connects
        // fit in five seconds.
        assertEquals(3, connects.get())
    }

    @Test fun mediaBlobIsUploadedEncryptedAndDecryptsBack() = runBlocking {
        val d = Peer(url, "+79990000003").signIn()
        val plain = ByteArray(100_000) { (it % 251).toByte() }
        val key = MediaCrypto.newKey()
        val nonce = MediaCrypto.newNonce()
        var progress = 0f
        val objectKey = d.mediaApi.upload(MediaCrypto.encrypt(plain, key, nonce)) { progress = it }
        // The progress callback ends at 1.
        assertEquals(1f, progress)
        // The download length is the plaintext size plus the 16-byte tag.
        val blob = d.mediaApi.download(objectKey, plain.size + 16L)
        assertTrue(!blob.contentEquals(plain))
        assertArrayEquals(plain, MediaCrypto.decrypt(blob, key, nonce))
    }

    @Test fun storeRaisesOwnStatesOnlyAndTheInboxFallsBackToAPlaceholder() = runBlocking {
        val d = Peer(url, "+79990000004").signIn()
        // Builds a row whose client id is also its text, with the given server id, sender and
        // state.
        fun row(id: String, server: String?, sender: String, state: DeliveryState) =
            Message(id, server, "dm-a1-a2", sender, id, 1L, state.raw, null, null)
        d.store.upsert(row("sent", "5", "acc:a1", DeliveryState.SENT))
        d.store.upsert(row("later", "9", "acc:a1", DeliveryState.SENT))
        d.store.upsert(row("read", "3", "acc:a1", DeliveryState.READ))
        d.store.upsert(row("theirs", "4", "acc:a2", DeliveryState.SENT))
        d.store.upsert(row("pending", null, "acc:a1", DeliveryState.SENDING))
        // A DELIVERED receipt up to server id 6 for acc:a1 raises only "sent" (5). "later" (9) is
        // past the cutoff, "read" is already higher, "theirs" has another sender, and "pending"
        // has no server id.
        d.store.applyReceipt("dm-a1-a2", "acc:a1", 6, DeliveryState.DELIVERED)
        val states = d.store.messages("dm-a1-a2").associate { it.clientMessageId to DeliveryState.from(it.stateRaw) }
        assertEquals(
            mapOf("sent" to DeliveryState.DELIVERED, "later" to DeliveryState.SENT, "read" to DeliveryState.READ,
                "theirs" to DeliveryState.SENT, "pending" to DeliveryState.SENDING),
            states,
        )
        // "sent" is DELIVERED, so this call leaves it unchanged; only the SENDING row "pending"
        // turns FAILED and is then returned as outgoing work.
        d.store.markFailedIfSending("sent")
        d.store.markFailedIfSending("pending")
        assertEquals(listOf("pending"), d.store.pendingOutgoing("acc:a1").map { it.clientMessageId })

        val garbled = Messenger.Message.newBuilder().setId("10").setClientMessageId("x").setChatId("dm-a1-a2")
            .setSenderId("acc:a2").setCipherType(3).setCiphertext(ByteString.copyFrom(byteArrayOf(1, 2, 3))).build()
        // An undecryptable message is stored with the placeholder text.
        assertEquals(MessageInbox.PLACEHOLDER, d.inbox.ingest(garbled).text)
        // An echo of a stored row keeps its local text and takes the higher state.
        val echo = garbled.toBuilder().setClientMessageId("sent").setState(Messenger.DeliveryState.DELIVERY_STATE_READ).build()
        val merged = d.inbox.ingest(echo)
        // The text stays "sent", its client id used as text, and READ replaces DELIVERED.
        assertEquals("sent" to DeliveryState.READ.raw, merged.text to merged.stateRaw)
    }
}
