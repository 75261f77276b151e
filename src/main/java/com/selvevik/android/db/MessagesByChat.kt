/*
 * Same nine-field row as Message; generated equals and hashCode treat the ByteArray fields by
 * identity, not content.
 */
package com.selvevik.android.db

data class MessagesByChat (
    val clientMessageId: String,
    val serverId: String?,
    val chatId: String,
    val senderId: String,
    val text: String,
    val createdAt: Long,
    val stateRaw: Long,
    val mediaBlob: ByteArray?,
    val quoteBlob: ByteArray?
)
