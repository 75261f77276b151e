/*
 * Holds session record bytes for one name and device id.
 */
package com.selvevik.android.db

data class SignalSession(
    val name: String,
    val deviceId: Long,
    val record: ByteArray,
)
