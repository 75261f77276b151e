/*
 * Holds a kyber pre-key's record bytes by id, plus a numeric used value.
 */
package com.selvevik.android.db

data class SignalKyberPreKey(
    val id: Long,
    val record: ByteArray,
    val used: Long,
)
