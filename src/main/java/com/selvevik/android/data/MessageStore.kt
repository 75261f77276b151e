package com.selvevik.android.data

import com.selvevik.android.db.Message
import com.selvevik.android.db.MessengerDb

/** Local message store over the SQLDelight `message` table. */
class MessageStore(db: MessengerDb) {
    private val q = db.messagesQueries

    fun upsert(m: Message) =
        q.upsert(m.clientMessageId, m.serverId, m.chatId, m.senderId, m.text, m.createdAt, m.stateRaw, m.mediaBlob, m.quoteBlob)

    fun message(clientMessageId: String): Message? = q.messageById(clientMessageId, ::Message).executeAsOneOrNull()

    fun messages(chatId: String): List<Message> = q.messagesByChat(chatId, ::Message).executeAsList()

    fun lastMessage(chatId: String): Message? = q.lastByChat(chatId, ::Message).executeAsOneOrNull()

    /** Own messages still sending or failed, oldest first: the outbox. */
    fun pendingOutgoing(me: String): List<Message> =
        q.pendingOutgoing(me, DeliveryState.SENDING.raw, DeliveryState.FAILED.raw, ::Message).executeAsList()

    fun delete(clientMessageId: String) = q.deleteByClientId(clientMessageId)

    fun markFailedIfSending(clientMessageId: String) =
        q.markFailedIfSending(DeliveryState.FAILED.raw, clientMessageId, DeliveryState.SENDING.raw)

    /** Raises own sent messages of [chatId] up to [upToServerId] to [state]. */
    fun applyReceipt(chatId: String, me: String, upToServerId: Long, state: DeliveryState) =
        q.applyReceiptUpTo(state.raw, chatId, me, DeliveryState.SENT.raw, upToServerId)
}
