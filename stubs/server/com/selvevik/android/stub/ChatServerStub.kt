// Stand-in for the chat server, which cannot be had here: protobuf over HTTP on the paths the app's
// clients use, the Phoenix V2 WebSocket feed at /socket/websocket, and media blobs, with real
// in-memory state, on loopback (okhttp's MockWebServer carries HTTP and WebSocket).
// Run it alone with the README's command; tests start it in-process.
package com.selvevik.android.stub

import com.google.protobuf.ByteString
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import messenger.v1.Auth
import messenger.v1.E2Ee
import messenger.v1.Media
import messenger.v1.Messenger
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Speaks only part of the Phoenix channel protocol: a join succeeds only on the caller's own
 * account topic, a heartbeat always succeeds, and every other event, phx_leave included, gets an
 * error reply and leaves the socket subscribed, whereas a Phoenix server answers phx_leave with ok
 * and closes that channel.
 */
class ChatServerStub(
    /** Lifetime of an access token; short values let tests see refreshes. */
    var accessTtlMs: Long = 15 * 60_000L,
    /** Seconds before a new code may be requested. */
    var resendAfterSeconds: Int = 30,
) : Dispatcher() {
    class Account(val id: String, val phone: String) {
        var keys: E2Ee.UploadPreKeysRequest? = null
        val oneTimeKeys = ArrayDeque<E2Ee.PreKey>()
        val handedOut = HashSet<Int>()
    }

    private class Session(val accountId: String, val access: String, val refresh: String, val expiresAt: Long)

    private val server = MockWebServer().apply { dispatcher = this@ChatServerStub }
    private val random = SecureRandom()
    private val codes = HashMap<String, String>()
    private val accounts = LinkedHashMap<String, Account>()
    private val sessions = ArrayList<Session>()
    private val messages = ArrayList<Messenger.Message>()
    /** chatId -> account id -> highest server id read. */
    private val readUpTo = HashMap<String, HashMap<String, Long>>()
    private val blobs = ConcurrentHashMap<String, ByteArray>()
    private val sockets = ConcurrentHashMap<String, MutableSet<WebSocket>>()

    /** The newest app version offered by the update check, and its package. */
    var latestVersionCode = 1
    var latestVersionName = "1.0"
    var latestApk: ByteArray = ByteArray(0)

    fun start(port: Int = 0): String {
        server.start(port)
        return url
    }

    val url: String get() = server.url("/").toString().removeSuffix("/")

    fun stop() {
        dropSockets()
        // Open WebSocket streams can outlive the wait for the server's threads.
        runCatching { server.shutdown() }
    }

    fun account(phone: String): Account = synchronized(this) {
        accounts.values.firstOrNull { it.phone == phone }
            ?: Account("a${accounts.size + 1}", phone).also { accounts[it.id] = it }
    }

    /** What the server holds of a chat's messages. */
    fun storedMessages(chatId: String): List<Messenger.Message> = synchronized(this) { messages.filter { it.chatId == chatId } }

    /** Ends every access token early while refresh tokens stay good, so the next request gets a 401. */
    fun expireAccessTokens() = synchronized(this) { sessions.replaceAll { Session(it.accountId, it.access, it.refresh, 0) } }

    /** Revokes every session, as an expired or withdrawn sign-in would. */
    fun revokeSessions() = synchronized(this) { sessions.clear() }

    /** Drops every open realtime socket, erroring its channel first as a server restart would. */
    fun dropSockets() = sockets.keys.forEach { id ->
        push(id, "phx_error", JSONObject())
        sockets.remove(id)?.forEach { it.close(1001, "going away") }
    }

    /** While set, every request is answered 503, as by a server that is down. */
    @Volatile var unavailable = false

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (unavailable) return MockResponse().setResponseCode(503)
        val path = request.requestUrl!!.encodedPath
        val body = request.body.readByteArray()
        return try {
            synchronized(this) {
                when {
                    path == "/socket/websocket" -> socket(request)
                    path.startsWith("/api/v1/auth/") -> auth(path.removePrefix("/api/v1/auth/"), body, request)
                    path.startsWith("/media/blobs/") -> blob(request.method!!, path.removePrefix("/media/blobs/"), body)
                    path == "/api/v1/app/version" -> MockResponse().setBody(
                        JSONObject().put("version_code", latestVersionCode).put("version_name", latestVersionName).put("url", "$url/app/latest.apk").toString())
                    // The package comes at a modest pace, as over a phone's network.
                    path.startsWith("/app/") -> latestApk.takeIf { it.isNotEmpty() }
                        ?.let { bytes(it).throttleBody(64 * 1024L, 100, TimeUnit.MILLISECONDS) } ?: MockResponse().setResponseCode(404)
                    else -> {
                        val me = bearer(request) ?: return MockResponse().setResponseCode(401)
                        api(me, request.method!!, path, body, request)
                    }
                }
            }
        } catch (e: Exception) {
            MockResponse().setResponseCode(400).setBody(e.toString())
        }
    }

    private fun proto(message: com.google.protobuf.MessageLite) = bytes(message.toByteArray())

    private fun bytes(b: ByteArray) = MockResponse().setBody(Buffer().write(b)).setHeader("Content-Type", "application/x-protobuf")

    private fun token() = ByteArray(18).also { random.nextBytes(it) }.let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    private fun issue(accountId: String): Auth.AuthTokens {
        val s = Session(accountId, token(), token(), System.currentTimeMillis() + accessTtlMs)
        sessions += s
        return Auth.AuthTokens.newBuilder().setAccessToken(s.access).setRefreshToken(s.refresh)
            .setAccessExpiresAt(s.expiresAt).setAccountId(accountId).setDeviceId("d-$accountId").build()
    }

    private fun accountFor(access: String?): Account? =
        sessions.firstOrNull { it.access == access && it.expiresAt > System.currentTimeMillis() }?.let { accounts[it.accountId] }

    private fun bearer(request: RecordedRequest) = accountFor(request.getHeader("Authorization")?.removePrefix("Bearer "))

    private fun auth(op: String, body: ByteArray, request: RecordedRequest): MockResponse = when (op) {
        "request_code" -> {
            val phone = Auth.RequestCodeRequest.parseFrom(body).phone
            val code = (100_000 + random.nextInt(900_000)).toString()
            codes[phone] = code
            proto(Auth.RequestCodeResponse.newBuilder().setResendAfterSeconds(resendAfterSeconds).setDevCode(code).build())
        }
        "verify_code" -> {
            val req = Auth.VerifyCodeRequest.parseFrom(body)
            if (codes[req.phone] == null || codes[req.phone] != req.code || req.devicePublicKey.isEmpty) {
                MockResponse().setResponseCode(401)
            } else {
                codes.remove(req.phone)
                proto(Auth.VerifyCodeResponse.newBuilder().setTokens(issue(account(req.phone).id)).build())
            }
        }
        "refresh" -> {
            val old = Auth.RefreshRequest.parseFrom(body).refreshToken
            val s = sessions.firstOrNull { it.refresh == old }
            if (s == null) MockResponse().setResponseCode(401) else {
                sessions -= s
                proto(Auth.RefreshResponse.newBuilder().setTokens(issue(s.accountId)).build())
            }
        }
        "logout" -> {
            val access = request.getHeader("Authorization")?.removePrefix("Bearer ")
            sessions.removeAll { it.access == access }
            MockResponse()
        }
        else -> MockResponse().setResponseCode(404)
    }

    private fun chatId(a: String, b: String) = "dm-" + listOf(a, b).sorted().joinToString("-")

    private fun members(chatId: String) = chatId.removePrefix("dm-").split("-")

    private fun peerOf(chatId: String, me: Account) = accounts[members(chatId).first { it != me.id } ]!!

    private fun api(me: Account, method: String, path: String, body: ByteArray, request: RecordedRequest): MockResponse {
        val seg = path.removePrefix("/api/v1/").split("/")
        return when {
            method == "GET" && path == "/api/v1/chats" -> proto(listChats(me))
            method == "POST" && path == "/api/v1/chats/open" -> {
                val peer = account(Messenger.OpenChatRequest.parseFrom(body).peerPhone)
                proto(Messenger.OpenChatResponse.newBuilder().setChatId(chatId(me.id, peer.id)).build())
            }
            seg[0] == "chats" && seg.size == 3 && me.id in members(seg[1]) -> chatOp(me, seg[1], seg[2], method, request)
            method == "POST" && path == "/api/v1/messages" -> proto(Messenger.SendMessageResponse.newBuilder().setMessage(send(me, body)).build())
            method == "POST" && path == "/api/v1/keys" -> {
                val req = E2Ee.UploadPreKeysRequest.parseFrom(body)
                me.keys = req
                // A one-time key is handed out once, even when the device publishes it again.
                me.oneTimeKeys.clear(); me.oneTimeKeys.addAll(req.oneTimePreKeysList.filter { it.keyId !in me.handedOut })
                proto(E2Ee.UploadPreKeysResponse.getDefaultInstance())
            }
            method == "POST" && path == "/api/v1/keys/bundle" -> proto(bundle(E2Ee.GetPreKeyBundleRequest.parseFrom(body).peerPhone))
            method == "POST" && path == "/api/v1/media/upload_url" -> {
                val key = "media/" + token()
                proto(Media.GetUploadUrlResponse.newBuilder().setObjectKey(key).setUploadUrl("$url/media/blobs/$key").build())
            }
            method == "POST" && path == "/api/v1/media/download_url" -> {
                val key = Media.GetDownloadUrlRequest.parseFrom(body).objectKey
                if (!blobs.containsKey(key)) MockResponse().setResponseCode(404)
                else proto(Media.GetDownloadUrlResponse.newBuilder().setDownloadUrl("$url/media/blobs/$key").build())
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun listChats(me: Account): Messenger.ListChatsResponse {
        val chats = messages.map { it.chatId }.distinct().filter { me.id in members(it) }
        return Messenger.ListChatsResponse.newBuilder().addAllChats(chats.map { chat ->
            val last = messages.last { it.chatId == chat }
            val read = readUpTo[chat]?.get(me.id) ?: 0L
            Messenger.ChatSummary.newBuilder().setChatId(chat).setPeerPhone(peerOf(chat, me).phone)
                .setLastMessageText(last.text).setLastMessageAt(last.createdAt)
                .setUnreadCount(messages.count { it.chatId == chat && it.senderId != "acc:${me.id}" && it.id.toLong() > read })
                .build()
        }.sortedByDescending { it.lastMessageAt }).build()
    }

    private fun chatOp(me: Account, chat: String, op: String, method: String, request: RecordedRequest): MockResponse = when {
        method == "GET" && op == "messages" ->
            proto(Messenger.ListMessagesResponse.newBuilder().addAllMessages(messages.filter { it.chatId == chat }.map { withState(it) }).build())
        method == "POST" && op == "read" -> {
            val upTo = messages.lastOrNull { it.chatId == chat && it.senderId != "acc:${me.id}" }?.id?.toLong() ?: 0L
            readUpTo.getOrPut(chat) { HashMap() }[me.id] = upTo
            receipt(peerOf(chat, me).id, chat, "read", upTo)
            MockResponse()
        }
        method == "POST" && op == "delivered" -> {
            receipt(peerOf(chat, me).id, chat, "delivered", request.requestUrl!!.queryParameter("up_to")!!.toLong())
            MockResponse()
        }
        else -> MockResponse().setResponseCode(404)
    }

    /** A sent message is SENT until its peer's read mark passes it. */
    private fun withState(m: Messenger.Message): Messenger.Message {
        val peer = members(m.chatId).first { "acc:$it" != m.senderId }
        val read = (readUpTo[m.chatId]?.get(peer) ?: 0L) >= m.id.toLong()
        return if (read) m.toBuilder().setState(Messenger.DeliveryState.DELIVERY_STATE_READ).build() else m
    }

    private fun send(me: Account, body: ByteArray): Messenger.Message {
        val req = Messenger.SendMessageRequest.parseFrom(body)
        require(me.id in members(req.chatId)) { "not a member" }
        messages.firstOrNull { it.clientMessageId == req.clientMessageId }?.let { return it }
        val m = Messenger.Message.newBuilder().setId((messages.size + 1).toString()).setClientMessageId(req.clientMessageId)
            .setChatId(req.chatId).setSenderId("acc:${me.id}").setText(req.text).setCreatedAt(System.currentTimeMillis())
            .setState(Messenger.DeliveryState.DELIVERY_STATE_SENT).setCipherType(req.cipherType).setCiphertext(req.ciphertext).build()
        messages += m
        val frame = JSONObject().put("message", Base64.getEncoder().encodeToString(m.toByteArray()))
        members(req.chatId).forEach { push(it, "new_message", frame) }
        return m
    }

    private fun bundle(peerPhone: String): E2Ee.GetPreKeyBundleResponse {
        val peer = accounts.values.firstOrNull { it.phone == peerPhone }
        val keys = peer?.keys ?: return E2Ee.GetPreKeyBundleResponse.getDefaultInstance()
        val b = E2Ee.PreKeyBundle.newBuilder().setDeviceId("d-${peer.id}").setRegistrationId(keys.registrationId)
            .setIdentityKey(keys.identityKey).setSignedPreKey(keys.signedPreKey).setKyberPreKey(keys.kyberPreKey)
        peer.oneTimeKeys.removeFirstOrNull()?.let { peer.handedOut += it.keyId; b.setOneTimePreKey(it) }
        return E2Ee.GetPreKeyBundleResponse.newBuilder().addBundles(b).build()
    }

    private fun blob(method: String, key: String, body: ByteArray): MockResponse = when (method) {
        "PUT" -> { blobs[key] = body; MockResponse() }
        "GET" -> blobs[key]?.let { bytes(it) } ?: MockResponse().setResponseCode(404)
        else -> MockResponse().setResponseCode(405)
    }

    private fun receipt(accountId: String, chat: String, type: String, upTo: Long) =
        push(accountId, "receipt", JSONObject().put("chat_id", chat).put("type", type).put("up_to", upTo.toString()))

    private fun push(accountId: String, event: String, payload: JSONObject) {
        val frame = JSONArray().put(JSONObject.NULL).put(JSONObject.NULL).put("account:$accountId").put(event).put(payload).toString()
        sockets[accountId]?.forEach { it.send(frame) }
    }

    private fun socket(request: RecordedRequest): MockResponse {
        val me = accountFor(request.requestUrl!!.queryParameter("token")) ?: return MockResponse().setResponseCode(403)
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val f = JSONArray(text)
                val (joinRef, ref, topic, event) = List(4) { f.opt(it) }
                val ok = when (event) {
                    "phx_join" -> topic == "account:${me.id}"
                    "heartbeat" -> true
                    else -> false
                }
                if (ok && event == "phx_join") sockets.getOrPut(me.id) { ConcurrentHashMap.newKeySet() } += webSocket
                val status = JSONObject().put("status", if (ok) "ok" else "error").put("response", JSONObject())
                webSocket.send(JSONArray().put(joinRef).put(ref).put(topic).put("phx_reply").put(status).toString())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = forget(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)

            private fun forget(webSocket: WebSocket) {
                sockets[me.id]?.remove(webSocket)
            }
        })
    }

    companion object {
        /** Runs the stand-in alone: `ChatServerStub [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val url = ChatServerStub().start(args.firstOrNull()?.toInt() ?: 8080)
            println("chat server stand-in at $url (Ctrl+C stops it)")
            Thread.currentThread().join()
        }
    }
}
