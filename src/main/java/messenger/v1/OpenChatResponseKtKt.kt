@file:kotlin.jvm.JvmName("OpenChatResponseKtKt")

package messenger.v1

/**
 * ```
 * OpenChatResponse carries the chat id of the 1:1 chat.
 * ```
 *
 * Protobuf type `messenger.v1.OpenChatResponse`
 */
@kotlin.jvm.JvmName("-initializeopenChatResponse")
inline fun openChatResponse(block: OpenChatResponseKt.Dsl.() -> Unit): Messenger.OpenChatResponse =
  OpenChatResponseKt.Dsl._create(Messenger.OpenChatResponse.newBuilder()).apply { block() }._build()
/**
 * ```
 * OpenChatResponse carries the chat id of the 1:1 chat.
 * ```
 *
 * Protobuf type `messenger.v1.OpenChatResponse`
 */
inline fun Messenger.OpenChatResponse.copy(block: OpenChatResponseKt.Dsl.() -> Unit): Messenger.OpenChatResponse =
  OpenChatResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
