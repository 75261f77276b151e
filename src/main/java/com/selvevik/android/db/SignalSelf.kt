/*
 * Stores identity key pair bytes and a registration id under a numeric id.
 */
package com.selvevik.android.db

data class SignalSelf(
    val id: Long,
    val identityKeyPair: ByteArray,
    val registrationId: Long,
)
