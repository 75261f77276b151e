/*
 * Holds one pre-key's serialized record bytes under a numeric id.
 */
package com.selvevik.android.db

data class SignalPreKey(
    val id: Long,
    val record: ByteArray,
)
