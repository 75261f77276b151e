@file:JvmName("ChatApiKt")

package com.selvevik.android.data

import com.selvevik.android.db.Message
import messenger.v1.Messenger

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
