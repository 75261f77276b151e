/*
 * Entry points for VerifyCodeRequest: verifyCodeRequest starts from an empty builder, and copy
 * starts from the receiver's toBuilder(). So req.copy { deviceName = name } returns a new request
 * with the same phone, code and device key, and leaves req unchanged because protobuf messages are
 * immutable.
 */
@file:JvmName("VerifyCodeRequestKtKt")
package messenger.v1

/**
 * Constructs a [messenger.v1.Auth.VerifyCodeRequest] using the type-safe Dsl.
 */
@kotlin.jvm.JvmSynthetic
@kotlin.jvm.JvmName("_initializeverifyCodeRequest")
public inline fun verifyCodeRequest(block: messenger.v1.VerifyCodeRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Auth.VerifyCodeRequest =
  messenger.v1.VerifyCodeRequestKt.Dsl._create(messenger.v1.Auth.VerifyCodeRequest.newBuilder()).apply { block() }._build()
@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.Auth.VerifyCodeRequest.copy(block: messenger.v1.VerifyCodeRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Auth.VerifyCodeRequest =
  messenger.v1.VerifyCodeRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
