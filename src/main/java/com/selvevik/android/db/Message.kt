/*
 * Carries one message row; serverId, mediaBlob and quoteBlob are the only nullable fields.
 */
package com.selvevik.android.db

data class Message (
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
