/*
 * Mirrors Message field for field, with matching names, types and order.
 */
package com.selvevik.android.db

data class MessageById (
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
