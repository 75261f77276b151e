/*
 * Exposes requestCodeRequest, which applies a Dsl block to a fresh builder, and copy, which
 * applies it to this message's toBuilder. With copy, an empty block returns a message equal to the
 * source.
 */
@file:kotlin.jvm.JvmName("RequestCodeRequestKtKt")

package messenger.v1

/**
 * ```
 * RequestCodeRequest
 * ```
 *
 * Protobuf type `messenger.v1.RequestCodeRequest`
 */
@kotlin.jvm.JvmName("-initializerequestCodeRequest")
public inline fun requestCodeRequest(block: messenger.v1.RequestCodeRequestKt.Dsl.() -> kotlin.Unit):
    messenger.v1.Auth.RequestCodeRequest =
  messenger.v1.RequestCodeRequestKt.Dsl._create(messenger.v1.Auth.RequestCodeRequest.newBuilder()).apply { block() }._build()

@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.Auth.RequestCodeRequest.copy(block: messenger.v1.RequestCodeRequestKt.Dsl.() -> Unit):
    messenger.v1.Auth.RequestCodeRequest =
  messenger.v1.RequestCodeRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
