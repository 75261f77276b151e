@file:kotlin.jvm.JvmName("MessageKtKt")

package messenger.v1

/**
 * ```
 * Message is the canonical messenger payload.
 * ```
 *
 * Protobuf type `messenger.v1.Message`
 */
@kotlin.jvm.JvmName("-initializemessage")
inline fun message(block: MessageKt.Dsl.() -> Unit): Messenger.Message =
  MessageKt.Dsl._create(Messenger.Message.newBuilder()).apply { block() }._build()
/**
 * ```
 * Message is the canonical messenger payload.
 * ```
 *
 * Protobuf type `messenger.v1.Message`
 */
inline fun Messenger.Message.copy(block: MessageKt.Dsl.() -> Unit): Messenger.Message =
  MessageKt.Dsl._create(this.toBuilder()).apply { block() }._build()
