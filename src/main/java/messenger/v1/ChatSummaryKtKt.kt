/*
 * chatSummary builds a Messenger.ChatSummary from a fresh builder, and copy rebuilds from this
 * summary's values; copy { unreadCount = 0 } on a summary with unreadCount 4 keeps every other
 * field and sets the count to 0.
 */
@file:kotlin.jvm.JvmName("ChatSummaryKtKt")

package messenger.v1

@kotlin.jvm.JvmName("_initializechatSummary")
public inline fun chatSummary(block: messenger.v1.ChatSummaryKt.Dsl.() -> kotlin.Unit): messenger.v1.Messenger.ChatSummary =
  messenger.v1.ChatSummaryKt.Dsl._create(messenger.v1.Messenger.ChatSummary.newBuilder()).apply { block() }._build()

/**
 * Protobuf type `messenger.v1.ChatSummary`
 */
public inline fun `Messenger`.`ChatSummary`.copy(block: messenger.v1.ChatSummaryKt.Dsl.() -> kotlin.Unit): messenger.v1.Messenger.ChatSummary =
  messenger.v1.ChatSummaryKt.Dsl._create(this.toBuilder()).apply { block() }._build()
