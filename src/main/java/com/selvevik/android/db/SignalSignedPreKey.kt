/*
 * Holds one stored signed pre-key: its numeric id and raw record bytes.
 */
package com.selvevik.android.db

data class SignalSignedPreKey(val id: Long, val record: ByteArray)
