/*
 * Holds the sendMessageRequest and copy builders. For example, message.copy { text = "hi" }
 * returns a new request with the same chat id and ciphertext but the new text, leaving message
 * unchanged.
 */
@file:kotlin.jvm.JvmName("SendMessageRequestKtKt")

package messenger.v1

/**
 * ```
 * SendMessageRequest
 * ```
 *
 * Protobuf type `messenger.v1.SendMessageRequest`
 */
@kotlin.jvm.JvmName("-initializesendMessageRequest")
public inline fun sendMessageRequest(block: messenger.v1.SendMessageRequestKt.Dsl.() -> kotlin.Unit):
    messenger.v1.Messenger.SendMessageRequest =
  messenger.v1.SendMessageRequestKt.Dsl._create(messenger.v1.Messenger.SendMessageRequest.newBuilder()).apply { block() }._build()

@kotlin.jvm.JvmSynthetic
public inline fun messenger.v1.Messenger.SendMessageRequest.copy(block: messenger.v1.SendMessageRequestKt.Dsl.() -> Unit):
    messenger.v1.Messenger.SendMessageRequest =
  messenger.v1.SendMessageRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
