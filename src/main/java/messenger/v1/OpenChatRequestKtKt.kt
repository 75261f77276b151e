@file:kotlin.jvm.JvmName("OpenChatRequestKtKt")

package messenger.v1

/**
 * ```
 * OpenChatRequest asks the server to find or create a 1:1 chat between the
 * caller and the peer identified by phone number.
 * ```
 *
 * Protobuf type `messenger.v1.OpenChatRequest`
 */
@kotlin.jvm.JvmName("-initializeopenChatRequest")
inline fun openChatRequest(block: OpenChatRequestKt.Dsl.() -> Unit): Messenger.OpenChatRequest =
  OpenChatRequestKt.Dsl._create(Messenger.OpenChatRequest.newBuilder()).apply { block() }._build()
/**
 * ```
 * OpenChatRequest asks the server to find or create a 1:1 chat between the
 * caller and the peer identified by phone number.
 * ```
 *
 * Protobuf type `messenger.v1.OpenChatRequest`
 */
inline fun Messenger.OpenChatRequest.copy(block: OpenChatRequestKt.Dsl.() -> Unit): Messenger.OpenChatRequest =
  OpenChatRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
