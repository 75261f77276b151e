/*
 * Creates a ListMessagesRequest from a block, or copies one: for example, copy { cursor = "c2" }
 * on a request with limit 20 keeps limit 20 and the chatId and changes only cursor.
 */
@file:kotlin.jvm.JvmName("ListMessagesRequestKtKt")

package messenger.v1

@kotlin.jvm.JvmName("-initializelistMessagesRequest")
 public inline fun listMessagesRequest(block: ListMessagesRequestKt.Dsl.() -> Unit): Messenger.ListMessagesRequest =
  ListMessagesRequestKt.Dsl._create(Messenger.ListMessagesRequest.newBuilder()).apply { block() }._build()
public inline fun Messenger.ListMessagesRequest.copy(block: ListMessagesRequestKt.Dsl.() -> Unit): Messenger.ListMessagesRequest =
  ListMessagesRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
