/*
 * Entry points for building a SignedPreKey. signedPreKey starts from an empty builder, while copy
 * starts from the receiver's toBuilder(), so fields the block leaves alone keep their values:
 * key.copy { keyId = 7 } keeps publicKey and signature.
 */
@file:JvmName("SignedPreKeyKtKt")
package messenger.v1

/**
 * Constructs a [messenger.v1.E2Ee.SignedPreKey] using the type-safe Dsl.
 */
@kotlin.jvm.JvmName("_initializesignedPreKey")
public inline fun signedPreKey(block: messenger.v1.SignedPreKeyKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.SignedPreKey =
  messenger.v1.SignedPreKeyKt.Dsl._create(messenger.v1.E2Ee.SignedPreKey.newBuilder()).apply { block() }._build()
@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.E2Ee.SignedPreKey.copy(block: messenger.v1.SignedPreKeyKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.SignedPreKey =
  messenger.v1.SignedPreKeyKt.Dsl._create(this.toBuilder()).apply { block() }._build()
