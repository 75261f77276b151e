/*
 * Links a kyber id and a signed id to raw base key bytes.
 */
package com.selvevik.android.db

data class SignalKyberBaseKey(
    val kyberId: Long,
    val signedId: Long,
    val baseKey: ByteArray,
)
