/*
 * Lets Kotlin build a Messenger.OpenChatResponse through a Dsl wrapping one builder. Its chatId
 * property reads, writes and clears the single field directly on that builder, and the field must
 * be set before _build produces the response.
 */
package messenger.v1

public object OpenChatResponseKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: Messenger.OpenChatResponse.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: Messenger.OpenChatResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): Messenger.OpenChatResponse = _builder.build()

    /**
     * `string chat_id = 1;`
     */
    public var chatId: kotlin.String
      @JvmName("getChatId")
      get() = _builder.getChatId()
      @JvmName("setChatId")
      set(value) {
        _builder.setChatId(value)
      }
    /**
     * `string chat_id = 1;`
     */
    public fun clearChatId() {
      // Clearing resets chatId to its proto3 default.
      _builder.clearChatId()
    }
  }
}
