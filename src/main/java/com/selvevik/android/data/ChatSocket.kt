/*
 * Keeps one Phoenix channel joined over an OkHttp WebSocket and turns its frames into callbacks.
 * start launches connect on an IO scope. connect fetches a token and opens the socket. The
 * Listener then joins the topic on open, runs a 30-second heartbeat and dispatches replies,
 * messages and receipts. Failures, closes and a missing token go through retryLater, which
 * schedules another connect with exponential backoff until close sets the closed flag and cancels
 * the scope. The backoff counter, the socket and the heartbeat job are shared between OkHttp
 * callback threads and the scope's coroutines.
 */
package com.selvevik.android.data

import android.util.Base64
import android.util.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import messenger.v1.Messenger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * A single Phoenix-channel connection for one thread topic, with reconnect
 * backoff and a heartbeat. App-layer framing over a plain WebSocket.
 */
class ChatSocket(
    baseUrl: String,
    private val topic: String,
    private val token: suspend () -> String?,
    private val onMessage: (Messenger.Message) -> Unit,
    private val onJoined: () -> Unit,
    private val onReceipt: (Receipt) -> Unit = {},
    private val onDisconnected: () -> Unit = {},
) {
    private val wsUrl: String = run {
        val base = baseUrl
            .replaceFirst("https://", "wss://")
            .replaceFirst("http://", "ws://")
            .trimEnd('/')
        "$base/socket/websocket?vsn=2.0.0"
    }
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(20, TimeUnit.SECONDS)
        .build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Atomic because refs are taken both on OkHttp's callback thread and in the heartbeat
    // coroutine.
    private val refCounter = AtomicLong(0)
    @Volatile private var webSocket: WebSocket? = null
    @Volatile private var closed = false
    @Volatile private var attempt = 0
    private var heartbeatJob: Job? = null

    fun start() {
        scope.launch { connect() }
    }

    fun close() {
        // Setting closed first stops both retryLater and the heartbeat loop. Cancelling the scope
        // also drops any reconnect still waiting in its delay.
        closed = true
        heartbeatJob?.cancel()
        webSocket?.close(1000, null)
        scope.cancel()
    }

    private suspend fun connect() {
        if (closed) return
        val jwt = token()
        // With no token there is nothing to connect with, so it waits out the backoff and asks
        // again.
        if (jwt == null) {
            retryLater()
            return
        }
        val request = Request.Builder().url("$wsUrl&token=$jwt").build()
        webSocket = client.newWebSocket(request, Listener())
    }

    private fun retryLater() {
        if (closed) return
        // The delay doubles from 1s per attempt: attempts 0 to 4 give 1, 2, 4, 8 and 16 seconds.
        // From attempt 5 on, the 32s shift is capped to 30s.
        val delayMs = (1000L shl min(attempt, 5)).coerceAtMost(30_000L)
        attempt++
        scope.launch {
            delay(delayMs)
            connect()
        }
    }

    private fun nextRef(): String = refCounter.incrementAndGet().toString()

    private inner class Listener : WebSocketListener() {
        override fun onOpen(ws: WebSocket, response: Response) {
            Log.i("rumsg", "socket open, joining $topic")
            ws.send(PhoenixFrame.join(nextRef(), topic).encode())
            // Cancels any loop left from an earlier socket, so a reconnect never runs two
            // heartbeats.
            heartbeatJob?.cancel()
            heartbeatJob = scope.launch {
                while (!closed) {
                    delay(30_000L)
                    ws.send(PhoenixFrame.heartbeat(nextRef()).encode())
                }
            }
        }

        override fun onMessage(ws: WebSocket, text: String) {
            val frame = PhoenixFrame.decode(text) ?: return
            when {
                // A successful join resets the backoff, so the next drop retries after 1s; an open
                // whose join is refused keeps backing off.
                frame.topic == topic && frame.event == "phx_reply" && frame.isOkReply -> {
                    attempt = 0
                    onJoined()
                }
                frame.topic == topic && (
                    frame.event == "phx_error" ||
                        frame.event == "phx_close" ||
                        (frame.event == "phx_reply" && !frame.isOkReply)
                ) -> {
                    heartbeatJob?.cancel()
                    onDisconnected()
                    // Drops the connection at once, without a close handshake, after the heartbeat
                    // has been stopped.
                    ws.cancel()
                }
                frame.topic == topic && frame.event == "new_message" -> {
                    val b64 = frame.payload.optString("message")
                    // A missing or empty message field is ignored. Bad Base64 or protobuf bytes
                    // are logged and dropped rather than thrown on the socket thread.
                    if (b64.isNotEmpty()) {
                        val result = runCatching {
                            Messenger.Message.parseFrom(Base64.decode(b64, Base64.DEFAULT))
                        }
                        result.onSuccess { onMessage(it) }
                            .onFailure { Log.e("rumsg", "bad new_message payload", it) }
                    }
                }
                frame.topic == topic && frame.event == "receipt" -> {
                    val p = frame.payload
                    val chatId = p.optString("chat_id")
                    val type = p.optString("type")
                    // up_to arrives as a string. A receipt with no chat id or a non-numeric up_to
                    // is dropped, while type may be empty.
                    val upTo = p.optString("up_to").toLongOrNull()
                    if (chatId.isNotEmpty() && upTo != null) {
                        onReceipt(Receipt(chatId, type, upTo))
                    }
                }
            }
        }

        override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
            Log.w("rumsg", "socket failure (${response?.code}): ${t.message}")
            heartbeatJob?.cancel()
            onDisconnected()
            retryLater()
        }

        override fun onClosed(ws: WebSocket, code: Int, reason: String) {
            heartbeatJob?.cancel()
            onDisconnected()
            // retryLater returns at once after close(), so a shutdown started by close() does not
            // reconnect.
            retryLater()
        }
    }
}
