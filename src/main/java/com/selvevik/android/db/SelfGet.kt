/*
 * Pairs raw identity key pair bytes with a numeric registration id.
 */
package com.selvevik.android.db

data class SelfGet(
    val identityKeyPair: ByteArray,
    val registrationId: Long,
)
