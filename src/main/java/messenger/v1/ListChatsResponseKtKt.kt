/*
 * Builds a new ListChatsResponse from an empty builder, or a changed copy of an existing one, by
 * running the caller's block against a Dsl and then building the result.
 */
@file:kotlin.jvm.JvmName("ListChatsResponseKtKt")

package messenger.v1

@kotlin.jvm.JvmName("-initializelistChatsResponse")
 public inline fun listChatsResponse(block: ListChatsResponseKt.Dsl.() -> Unit): Messenger.ListChatsResponse =
  ListChatsResponseKt.Dsl._create(Messenger.ListChatsResponse.newBuilder()).apply { block() }._build()
public inline fun Messenger.ListChatsResponse.copy(block: ListChatsResponseKt.Dsl.() -> Unit): Messenger.ListChatsResponse =
  ListChatsResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
