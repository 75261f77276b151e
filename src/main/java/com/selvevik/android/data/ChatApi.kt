package com.selvevik.android.data

import com.google.protobuf.InvalidProtocolBufferException
import com.selvevik.android.db.Message
import messenger.v1.Messenger

/**
 * Abstraction over the Chat service (list, send, mark delivered, mark read, list chats, open chat).
 */
interface ChatApi {
    /** Returns the messages and the next cursor. */
    suspend fun list(chatId: String, cursor: String?): Pair<List<Messenger.Message>, String?>

    /** Sends a message; [ciphertext] and [cipherType] are optional. */
    suspend fun send(
        chatId: String, clientMessageId: String, text: String,
        senderId: String, ciphertext: ByteArray? = null, cipherType: Int = 0,
    ): Messenger.Message

    /**
     * Server ids are Long, unlike the String chat ids.
     */
    suspend fun markDelivered(chatId: String, upToServerId: Long)

    /**
     * Takes no message bound, unlike markDelivered.
     */
    suspend fun markRead(chatId: String)

    /** Lists the chat summaries; may throw [InvalidProtocolBufferException]. */
    @Throws(InvalidProtocolBufferException::class)
    suspend fun listChats(): List<Messenger.ChatSummary>

    /** Opens a chat with the peer by phone; returns the chat id. May throw
     * [InvalidProtocolBufferException]. */
    @Throws(InvalidProtocolBufferException::class)
    suspend fun openChat(peerPhone: String): String
}

/**
 * Proto3 strings default to empty, so an empty server id becomes null; the last two fields are
 * always null here.
 */
fun Messenger.Message.toLocal(): Message = Message(
    clientMessageId,
    id.ifEmpty { null },
    chatId,
    senderId,
    text,
    createdAt,
    DeliveryState.fromProto(state.number).raw,
    null,
    null,
)
