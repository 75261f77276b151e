/*
 * Entry points for the response message. uploadPreKeysResponse wraps a fresh builder, runs the
 * block and builds the result, while copy does the same starting from toBuilder(). Because the Dsl
 * has no setters, neither function can change field values through the block.
 */
@file:JvmName("UploadPreKeysResponseKtKt")
package messenger.v1

/**
 * Constructs a [messenger.v1.E2Ee.UploadPreKeysResponse] using the type-safe Dsl.
 */
@kotlin.jvm.JvmSynthetic
@kotlin.jvm.JvmName("_initializeuploadPreKeysResponse")
public inline fun uploadPreKeysResponse(block: messenger.v1.UploadPreKeysResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.UploadPreKeysResponse =
  messenger.v1.UploadPreKeysResponseKt.Dsl._create(messenger.v1.E2Ee.UploadPreKeysResponse.newBuilder()).apply { block() }._build()
@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.E2Ee.UploadPreKeysResponse.copy(block: messenger.v1.UploadPreKeysResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.UploadPreKeysResponse =
  messenger.v1.UploadPreKeysResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
