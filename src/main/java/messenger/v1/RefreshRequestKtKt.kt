/*
 * Builds RefreshRequest messages from a Dsl block. refreshRequest starts from an empty builder,
 * while copy starts from this message's toBuilder. Fields the block leaves alone keep their old
 * values, and the source message is not changed.
 */
@file:kotlin.jvm.JvmName("RefreshRequestKtKt")

package messenger.v1

/**
 * ```
 * RefreshRequest
 * ```
 *
 * Protobuf type `messenger.v1.RefreshRequest`
 */
@kotlin.jvm.JvmName("-initializerefreshRequest")
public inline fun refreshRequest(block: messenger.v1.RefreshRequestKt.Dsl.() -> kotlin.Unit):
    messenger.v1.Auth.RefreshRequest =
  messenger.v1.RefreshRequestKt.Dsl._create(messenger.v1.Auth.RefreshRequest.newBuilder()).apply { block() }._build()

@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.Auth.RefreshRequest.copy(block: messenger.v1.RefreshRequestKt.Dsl.() -> Unit):
    messenger.v1.Auth.RefreshRequest =
  messenger.v1.RefreshRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
