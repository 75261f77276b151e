/*
 * Holds sender key record bytes for a name, device id and distribution id.
 */
package com.selvevik.android.db

data class SignalSenderKey(
    val name: String,
    val deviceId: Long,
    val distributionId: String,
    val record: ByteArray,
)
