/*
 * Provides requestCodeResponse and copy, which both hand a Dsl to the caller's block and return
 * _build's result. copy starts from this message's toBuilder, so the source message is left
 * unchanged.
 */
@file:kotlin.jvm.JvmName("RequestCodeResponseKtKt")

package messenger.v1

/**
 * ```
 * RequestCodeResponse
 * ```
 *
 * Protobuf type `messenger.v1.RequestCodeResponse`
 */
@kotlin.jvm.JvmName("-initializerequestCodeResponse")
public inline fun requestCodeResponse(block: messenger.v1.RequestCodeResponseKt.Dsl.() -> kotlin.Unit):
    messenger.v1.Auth.RequestCodeResponse =
  messenger.v1.RequestCodeResponseKt.Dsl._create(messenger.v1.Auth.RequestCodeResponse.newBuilder()).apply { block() }._build()

@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.Auth.RequestCodeResponse.copy(block: messenger.v1.RequestCodeResponseKt.Dsl.() -> Unit):
    messenger.v1.Auth.RequestCodeResponse =
  messenger.v1.RequestCodeResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
