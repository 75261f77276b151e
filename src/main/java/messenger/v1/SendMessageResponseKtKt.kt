/*
 * Defines sendMessageResponse and copy, which run a Dsl block over a fresh or prefilled builder.
 * Also defines messageOrNull, which works on both messages and builders because both implement
 * SendMessageResponseOrBuilder.
 */
@file:kotlin.jvm.JvmName("SendMessageResponseKtKt")

package messenger.v1

/**
 * ```
 * SendMessageResponse
 * ```
 *
 * Protobuf type `messenger.v1.SendMessageResponse`
 */
@kotlin.jvm.JvmName("-initializesendMessageResponse")
public inline fun sendMessageResponse(block: messenger.v1.SendMessageResponseKt.Dsl.() -> kotlin.Unit):
    messenger.v1.Messenger.SendMessageResponse =
  messenger.v1.SendMessageResponseKt.Dsl._create(messenger.v1.Messenger.SendMessageResponse.newBuilder()).apply { block() }._build()

/**
 * For example, copy { clearMessage() } yields a response whose messageOrNull is null, while the
 * receiver still holds its message.
 */
@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.Messenger.SendMessageResponse.copy(block: messenger.v1.SendMessageResponseKt.Dsl.() -> Unit):
    messenger.v1.Messenger.SendMessageResponse =
  messenger.v1.SendMessageResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()

/**
 * `.messenger.v1.Message message`
 */
public val Messenger.SendMessageResponseOrBuilder.messageOrNull: messenger.v1.Messenger.Message?
  get() = if (hasMessage()) getMessage() else null
