/*
 * Wraps a ListChatsResponse builder in a Kotlin DSL whose only field is the repeated chats list of
 * ChatSummary entries. A Dsl is created only through _create around a builder. The receiver block
 * then changes it, and _build turns it into an immutable message. The top-level listChatsResponse
 * and copy functions call these steps in that order. Reading chats gives a read-only DslList, and
 * every change goes through extension functions on that list type that forward straight to the
 * builder.
 */
package messenger.v1

import com.google.protobuf.kotlin.DslProxy

object ListChatsResponseKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.Messenger.ListChatsResponse.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Messenger.ListChatsResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Messenger.ListChatsResponse = _builder.build()

     /**
      * Each read wraps the builder's current list afresh. The ChatsProxy type argument means the
      * add, set and clear extensions below resolve only for this field's list.
      */
     val chats: com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.ChatSummary, ChatsProxy>
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getChatsList()
      )
    /**
     * @param value The chats to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addChats")
    fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.ChatSummary, ChatsProxy>.add(value: messenger.v1.Messenger.ChatSummary) {
      _builder.addChats(value)
    }
    /**
     * @param value The chats to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignChats")
    @Suppress("NOTHING_TO_INLINE")
    inline operator fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.ChatSummary, ChatsProxy>.plusAssign(value: messenger.v1.Messenger.ChatSummary) {
      add(value)
    }
    /**
     * @param values The chats to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllChats")
    fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.ChatSummary, ChatsProxy>.addAll(values: kotlin.collections.Iterable<messenger.v1.Messenger.ChatSummary>) {
      _builder.addAllChats(values)
    }
    /**
     * @param values The chats to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllChats")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.ChatSummary, ChatsProxy>.plusAssignAll(values: kotlin.collections.Iterable<messenger.v1.Messenger.ChatSummary>) {
      addAll(values)
    }
    /**
     * @param index The index to set the value at.
     * @param value The chats to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setChats")
    operator fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.ChatSummary, ChatsProxy>.set(index: kotlin.Int, value: messenger.v1.Messenger.ChatSummary) {
      // Replaces the entry at an existing position and never appends, so index must lie within the
      // current list size.
      _builder.setChats(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearChats")
    fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.ChatSummary, ChatsProxy>.clear() {
      _builder.clearChats()
    }

    /**
     * Never instantiated; it exists only as a type tag that tells this field's list apart from
     * others.
     */
    class ChatsProxy private constructor() : DslProxy()
  }
}
