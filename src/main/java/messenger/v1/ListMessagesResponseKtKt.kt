/*
 * Builds a ListMessagesResponse from a block, or a copy of one that starts from its current
 * messages and nextCursor. The original message stays unchanged because copy works on a fresh
 * builder from toBuilder.
 */
@file:kotlin.jvm.JvmName("ListMessagesResponseKtKt")

package messenger.v1

@kotlin.jvm.JvmName("-initializelistMessagesResponse")
 public inline fun listMessagesResponse(block: ListMessagesResponseKt.Dsl.() -> Unit): Messenger.ListMessagesResponse =
  ListMessagesResponseKt.Dsl._create(Messenger.ListMessagesResponse.newBuilder()).apply { block() }._build()
public inline fun Messenger.ListMessagesResponse.copy(block: ListMessagesResponseKt.Dsl.() -> Unit): Messenger.ListMessagesResponse =
  ListMessagesResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
