/*
 * Wraps a ListMessagesResponse builder in a Kotlin DSL with a repeated messages list and a
 * nextCursor string. A Dsl exists only through _create and yields its immutable message through
 * _build, and the top-level listMessagesResponse and copy functions call both. The messages
 * property is a read-only view. Every list change goes through extension functions on that list
 * type, which forward to the builder's add, addAll, set and clear methods.
 */
package messenger.v1

import com.google.protobuf.kotlin.DslProxy

object ListMessagesResponseKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.Messenger.ListMessagesResponse.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Messenger.ListMessagesResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Messenger.ListMessagesResponse = _builder.build()

     /**
      * Gives a fresh wrapper over the builder's list on every read. MessagesProxy in the type ties
      * the extensions below to this field.
      */
     val messages: com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.Message, MessagesProxy>
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getMessagesList()
      )
    /**
     * @param value The messages to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addMessages")
    fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.Message, MessagesProxy>.add(value: messenger.v1.Messenger.Message) {
      _builder.addMessages(value)
    }
    /**
     * @param value The messages to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignMessages")
    @Suppress("NOTHING_TO_INLINE")
    inline operator fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.Message, MessagesProxy>.plusAssign(value: messenger.v1.Messenger.Message) {
      // Lets messages += m append one message by forwarding to add.
      add(value)
    }
    /**
     * @param values The messages to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllMessages")
    fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.Message, MessagesProxy>.addAll(values: kotlin.collections.Iterable<messenger.v1.Messenger.Message>) {
      // Appends in iteration order, and an empty iterable leaves the list unchanged.
      _builder.addAllMessages(values)
    }
    /**
     * @param values The messages to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllMessages")
    @Suppress("NOTHING_TO_INLINE")
    inline fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.Message, MessagesProxy>.plusAssignAll(values: kotlin.collections.Iterable<messenger.v1.Messenger.Message>) {
      addAll(values)
    }
    /**
     * @param index The index to set the value at.
     * @param value The messages to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setMessages")
    operator fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.Message, MessagesProxy>.set(index: kotlin.Int, value: messenger.v1.Messenger.Message) {
      // Overwrites an existing position only and never appends, so index must lie within the
      // current list size.
      _builder.setMessages(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearMessages")
    fun com.google.protobuf.kotlin.DslList<messenger.v1.Messenger.Message, MessagesProxy>.clear() {
      _builder.clearMessages()
    }

    var nextCursor: kotlin.String
      @JvmName("getNextCursor")
      get() = _builder.getNextCursor()
      @JvmName("setNextCursor")
      set(value) {
        _builder.setNextCursor(value)
      }
    fun clearNextCursor() {
      _builder.clearNextCursor()
    }

    /**
     * Never instantiated; it serves only as the type tag for this field's list.
     */
    class MessagesProxy private constructor() : DslProxy()
  }
}
