/*
 * checkResponse builds a Messenger.CheckResponse from a fresh builder, while copy starts from this
 * response's values, so copy { status = s } changes only status in the returned message.
 */
@file:kotlin.jvm.JvmName("CheckResponseKtKt")

package messenger.v1

@kotlin.jvm.JvmName("_initializecheckResponse")
public inline fun checkResponse(block: messenger.v1.CheckResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.Messenger.CheckResponse =
  messenger.v1.CheckResponseKt.Dsl._create(messenger.v1.Messenger.CheckResponse.newBuilder()).apply { block() }._build()

/**
 * Protobuf type `messenger.v1.CheckResponse`
 */
public inline fun `Messenger`.`CheckResponse`.copy(block: messenger.v1.CheckResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.Messenger.CheckResponse =
  messenger.v1.CheckResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
