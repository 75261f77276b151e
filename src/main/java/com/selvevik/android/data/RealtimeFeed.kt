package com.selvevik.android.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import messenger.v1.Messenger

/** The message feed for one account: a single [ChatSocket] on the account's
 *  topic, exposing incoming messages, channel joins, receipts and the
 *  connection state as flows. */
class RealtimeFeed(
    baseUrl: String,
    accountId: String,
    token: suspend () -> String?,
) {
    /**
     * There is no replay, so messages emitted before anyone collects are not kept. A subscriber
     * that lags by more than 64 makes tryEmit fail.
     */
    private val _events = MutableSharedFlow<Messenger.Message>(extraBufferCapacity = 64)
    val events: SharedFlow<Messenger.Message> = _events

    /** Unit on every channel join, the first and every rejoin. Replay 1 keeps
     *  the latest join for a late subscriber. */
    private val _joins = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    val joins: SharedFlow<Unit> = _joins

    private val _receipts = MutableSharedFlow<Receipt>(extraBufferCapacity = 64)
    val receipts: SharedFlow<Receipt> = _receipts

    /** True only after the websocket has joined the account topic. */
    private val _connected = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = _connected.asStateFlow()

    /**
     * The same topic string is used for every join and rejoin of this account.
     */
    private val socket = ChatSocket(
        baseUrl,
        "account:$accountId",
        token,
        // A message that doesn't fit the buffer is signalled as a join so
        // consumers re-list instead of missing it.
        onMessage = { m -> if (!_events.tryEmit(m)) _joins.tryEmit(Unit) },
        onJoined = { _connected.value = true; _joins.tryEmit(Unit) },
        onReceipt = { r -> _receipts.tryEmit(r) },
        onDisconnected = { _connected.value = false },
    )

    fun start() = socket.start()

    fun close() = socket.close()
}
