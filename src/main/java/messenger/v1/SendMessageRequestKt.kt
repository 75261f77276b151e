/*
 * Builds SendMessageRequest values through a scope that forwards its string, bytes and integer
 * fields to one wrapped builder. Every setter writes at once, so a later assignment in the same
 * block overwrites an earlier one. _build captures whatever the builder holds when the block
 * returns.
 */
package messenger.v1

/**
 * ```
 * SendMessageRequest
 * ```
 *
 * Protobuf type `messenger.v1.SendMessageRequest`
 */
public object SendMessageRequestKt {
  /**
   * ```
   * SendMessageRequest
   * ```
   *
   * Protobuf type `messenger.v1.SendMessageRequest`
   */
  public class Dsl private constructor(
    private val _builder: messenger.v1.Messenger.SendMessageRequest.Builder
  ) {
    /**
     * This is the only way to get a Dsl, since the constructor is private. PublishedApi lets the
     * public inline sendMessageRequest and copy call it.
     */
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Messenger.SendMessageRequest.Builder): Dsl =
          Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Messenger.SendMessageRequest = _builder.build()

    /**
     * `string chat_id`
     */
    public var chatId: kotlin.String
      @JvmName("getChatId")
      get() = _builder.getChatId()
      @JvmName("setChatId")
      set(value) {
        _builder.setChatId(value)
      }
    /**
     * `string chat_id`
     */
    public fun clearChatId() {
      _builder.clearChatId()
    }

    /**
     * `string client_message_id`
     */
    public var clientMessageId: kotlin.String
      /**
       * Stored as given: this scope does not generate, dedupe or validate the id. An unset value
       * reads as the empty string.
       */
      @JvmName("getClientMessageId")
      get() = _builder.getClientMessageId()
      @JvmName("setClientMessageId")
      set(value) {
        _builder.setClientMessageId(value)
      }
    /**
     * `string client_message_id`
     */
    public fun clearClientMessageId() {
      _builder.clearClientMessageId()
    }

    /**
     * `string text`
     */
    public var text: kotlin.String
      @JvmName("getText")
      get() = _builder.getText()
      @JvmName("setText")
      set(value) {
        _builder.setText(value)
      }
    /**
     * `string text`
     */
    public fun clearText() {
      _builder.clearText()
    }

    /**
     * `bytes ciphertext`
     */
    public var ciphertext: com.google.protobuf.ByteString
      /**
       * ByteString is immutable, so the value stays the same after it is set, even if other code
       * holds it. After clearing, it reads as ByteString.EMPTY.
       */
      @JvmName("getCiphertext")
      get() = _builder.getCiphertext()
      @JvmName("setCiphertext")
      set(value) {
        _builder.setCiphertext(value)
      }
    /**
     * `bytes ciphertext`
     */
    public fun clearCiphertext() {
      _builder.clearCiphertext()
    }

    /**
     * `cipher_type`
     */
    public var cipherType: kotlin.Int
      /**
       * A plain Int with no checking here, so any value, including 0 after clearCipherType,
       * reaches the message as is.
       */
      @JvmName("getCipherType")
      get() = _builder.getCipherType()
      @JvmName("setCipherType")
      set(value) {
        _builder.setCipherType(value)
      }
    /**
     * `cipher_type`
     */
    public fun clearCipherType() {
      _builder.clearCipherType()
    }
  }
}
