/*
 * Sends each ChatApi call as an HTTP request to baseUrl plus a fixed path, with a protobuf-encoded
 * body, and parses the response bytes into the matching protobuf response type. Every call goes
 * through request. request runs on the IO dispatcher, attaches the current access token, and on a
 * 401 asks refreshAfter for a new token and repeats the exchange once. exec opens one
 * HttpURLConnection per attempt and returns the status code and body, and any final non-2xx status
 * becomes an HttpStatusException.
 */
package com.selvevik.android.data

import com.google.protobuf.ByteString
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import messenger.v1.Messenger.ChatSummary
import messenger.v1.Messenger.ListChatsResponse
import messenger.v1.Messenger.ListMessagesResponse
import messenger.v1.Messenger.Message
import messenger.v1.Messenger.OpenChatResponse
import messenger.v1.Messenger.SendMessageResponse
import messenger.v1.openChatRequest
import messenger.v1.sendMessageRequest

/** ChatApi implementation over protobuf-over-HTTP. */
class HttpChatApi(
    private val baseUrl: String,
    private val accessToken: suspend () -> String? = { null },    // current access token
    private val refreshAfter: suspend (rejected: String?) -> String? = { null }, // new token after a 401, or null
) : ChatApi {

    override suspend fun openChat(peerPhone: String): String {
        val req = openChatRequest { this.peerPhone = peerPhone }.toByteArray()
        return OpenChatResponse.parseFrom(request("POST", "/api/v1/chats/open", req)).chatId
    }

    override suspend fun send(
        chatId: String, clientMessageId: String, text: String, senderId: String,
        ciphertext: ByteArray?, cipherType: Int,
    ): Message {
        val req = sendMessageRequest {
            this.chatId = chatId
            this.clientMessageId = clientMessageId
            this.text = text
            // Without ciphertext, both ciphertext and cipherType keep their protobuf defaults, so
            // cipherType is ignored for plain messages.
            if (ciphertext != null) {
                this.ciphertext = ByteString.copyFrom(ciphertext)
                this.cipherType = cipherType
            }
        }.toByteArray()
        return SendMessageResponse.parseFrom(request("POST", "/api/v1/messages", req)).message
    }

    override suspend fun list(chatId: String, cursor: String?): Pair<List<Message>, String?> {
        // The cursor is inserted into the query string as is, with no URL encoding.
        val q = if (cursor != null) "?cursor=$cursor" else ""
        val resp = ListMessagesResponse.parseFrom(
            request("GET", "/api/v1/chats/$chatId/messages$q", null))
        // Protobuf strings default to empty rather than null, so an empty nextCursor is mapped to
        // null to signal no further page.
        return resp.messagesList to resp.nextCursor.ifEmpty { null }
    }

    override suspend fun listChats(): List<ChatSummary> =
        ListChatsResponse.parseFrom(request("GET", "/api/v1/chats", null)).chatsList

    override suspend fun markRead(chatId: String) {
        // An empty array, unlike null, still makes exec set doOutput and the protobuf
        // Content-Type, so the POST carries a zero-length body.
        request("POST", "/api/v1/chats/$chatId/read", ByteArray(0))
    }

    override suspend fun markDelivered(chatId: String, upToServerId: Long) {
        request("POST", "/api/v1/chats/$chatId/delivered?up_to=$upToServerId", ByteArray(0))
    }

    // Retries once with a refreshed token when the server answers 401.
    internal suspend fun request(method: String, path: String, body: ByteArray?): ByteArray =
        withContext(Dispatchers.IO) {
            val token = accessToken()
            var (code, bytes) = exec(method, path, body, token)
            // If the retried exchange also returns 401, there is no further retry and the check
            // below throws HttpStatusException(401).
            if (code == 401) {
                // The rejected token is passed so the refresher knows which token failed.
                val fresh = refreshAfter(token)
                if (fresh == null) throw HttpStatusException(401)
                val r = exec(method, path, body, fresh)
                code = r.first; bytes = r.second
            }
            if (code !in 200..299) throw HttpStatusException(code)
            bytes
        }

    private fun exec(method: String, path: String, body: ByteArray?, token: String?): Pair<Int, ByteArray> {
        val conn = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 15000
            readTimeout = 15000
            if (token != null) setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/x-protobuf")
                outputStream.use { it.write(body) }
            }
        }
        val code = conn.responseCode
        // errorStream may be null, for example when there is no body, and then the result is an
        // empty array.
        val bytes = (if (code in 200..299) conn.inputStream else conn.errorStream)
            ?.use { it.readBytes() } ?: ByteArray(0)
        return code to bytes
    }
}
