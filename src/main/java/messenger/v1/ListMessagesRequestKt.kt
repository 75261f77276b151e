/*
 * Exposes the chatId, cursor and limit fields of a ListMessagesRequest builder as Kotlin
 * properties, each with a clear function, and all of them read and write the single wrapped
 * builder. Instances come only from _create, and _build produces the immutable message once the
 * caller's block has run.
 */
package messenger.v1

object ListMessagesRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.Messenger.ListMessagesRequest.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Messenger.ListMessagesRequest.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Messenger.ListMessagesRequest = _builder.build()

    var chatId: kotlin.String
      @JvmName("getChatId")
      get() = _builder.getChatId()
      @JvmName("setChatId")
      set(value) {
        _builder.setChatId(value)
      }
    /**
     * Resets chatId to the empty string, which is the same value an unset field reads as.
     */
    fun clearChatId() {
      _builder.clearChatId()
    }

    var cursor: kotlin.String
      @JvmName("getCursor")
      get() = _builder.getCursor()
      @JvmName("setCursor")
      set(value) {
        _builder.setCursor(value)
      }
    fun clearCursor() {
      _builder.clearCursor()
    }

    var limit: kotlin.Int
      @JvmName("getLimit")
      get() = _builder.getLimit()
      @JvmName("setLimit")
      set(value) {
        _builder.setLimit(value)
      }
    fun clearLimit() {
      _builder.clearLimit()
    }
  }
}
