/*
 * Builds or copies an UploadPreKeysRequest through the Dsl scope and adds nullable readers for its
 * two message fields. The OrNull properties work on built messages and builders alike. Each
 * returns the stored SignedPreKey only when its presence bit is set, so a request with only
 * signedPreKey set gives null for kyberPreKeyOrNull.
 */
@file:JvmName("UploadPreKeysRequestKtKt")
package messenger.v1

/**
 * Constructs a [messenger.v1.E2Ee.UploadPreKeysRequest] using the type-safe Dsl.
 */
@kotlin.jvm.JvmName("_initializeuploadPreKeysRequest")
public inline fun uploadPreKeysRequest(block: messenger.v1.UploadPreKeysRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.UploadPreKeysRequest =
  messenger.v1.UploadPreKeysRequestKt.Dsl._create(messenger.v1.E2Ee.UploadPreKeysRequest.newBuilder()).apply { block() }._build()
@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.E2Ee.UploadPreKeysRequest.copy(block: messenger.v1.UploadPreKeysRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.UploadPreKeysRequest =
  messenger.v1.UploadPreKeysRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
public val messenger.v1.E2Ee.UploadPreKeysRequestOrBuilder.signedPreKeyOrNull: messenger.v1.E2Ee.SignedPreKey?
  get() = if (hasSignedPreKey()) getSignedPreKey() else null

public val messenger.v1.E2Ee.UploadPreKeysRequestOrBuilder.kyberPreKeyOrNull: messenger.v1.E2Ee.SignedPreKey?
  get() = if (hasKyberPreKey()) getKyberPreKey() else null
