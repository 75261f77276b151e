/*
 * Carries one message row: client and optional server ids, chat, sender, text, timestamp, raw
 * state, optional blobs.
 */
package com.selvevik.android.db

data class LastByChat (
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
