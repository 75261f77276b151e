/*
 * checkRequest builds a Messenger.CheckRequest from a new builder and copy rebuilds one from this
 * request's toBuilder; as the Dsl exposes no fields, the block has nothing of the message to
 * change.
 */
@file:kotlin.jvm.JvmName("CheckRequestKtKt")

package messenger.v1

@kotlin.jvm.JvmName("_initializecheckRequest")
public inline fun checkRequest(block: messenger.v1.CheckRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Messenger.CheckRequest =
  messenger.v1.CheckRequestKt.Dsl._create(messenger.v1.Messenger.CheckRequest.newBuilder()).apply { block() }._build()

/**
 * Protobuf type `messenger.v1.CheckRequest`
 */
public inline fun `Messenger`.`CheckRequest`.copy(block: messenger.v1.CheckRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Messenger.CheckRequest =
  messenger.v1.CheckRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
