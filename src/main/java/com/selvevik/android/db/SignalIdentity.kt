/*
 * Holds raw identity key bytes for one name and device id.
 */
package com.selvevik.android.db

data class SignalIdentity(
    val name: String,
    val deviceId: Long,
    val identityKey: ByteArray,
)
