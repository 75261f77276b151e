/*
 * Gives Kotlin code a builder-style scope for assembling a Messenger.Message. A Dsl wraps one
 * Message.Builder, and every property read, write or clear goes straight to that builder. The
 * companion's _create wraps a builder, a caller's block mutates it through the properties, and
 * _build produces the immutable message. Setters must therefore run before _build to show up in
 * the result. The message and copy functions in MessageKtKt drive this sequence, with either a
 * fresh builder or one from toBuilder() on an existing message.
 */
package messenger.v1

public object MessageKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: Messenger.Message.Builder
  ) {
    public companion object {
      /**
       * _create is the only way to get a Dsl, since the constructor is private. The Dsl keeps the
       * given builder itself rather than a copy, so every change lands in that builder.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: Messenger.Message.Builder): Dsl = Dsl(builder)
    }

    /**
     * Each _build returns a message for the builder's state at that moment; property writes made
     * afterwards do not change messages already built.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): Messenger.Message = _builder.build()

    /**
     * `string id = 1;`
     */
    public var id: kotlin.String
      @JvmName("getId")
      get() = _builder.getId()
      @JvmName("setId")
      set(value) {
        // Kotlin's non-null String type keeps null out of the builder's setter, and clearId resets
        // the field to its proto3 default.
        _builder.setId(value)
      }
    /**
     * `string id = 1;`
     */
    public fun clearId() {
      _builder.clearId()
    }

    /**
     * <pre>
     * Client-generated temporary id.
     * </pre>
     *
     * `string client_message_id = 2;`
     */
    public var clientMessageId: kotlin.String
      @JvmName("getClientMessageId")
      get() = _builder.getClientMessageId()
      @JvmName("setClientMessageId")
      set(value) {
        _builder.setClientMessageId(value)
      }
    /**
     * <pre>
     * Client-generated temporary id.
     * </pre>
     *
     * `string client_message_id = 2;`
     */
    public fun clearClientMessageId() {
      _builder.clearClientMessageId()
    }

    /**
     * `string chat_id = 3;`
     */
    public var chatId: kotlin.String
      @JvmName("getChatId")
      get() = _builder.getChatId()
      @JvmName("setChatId")
      set(value) {
        _builder.setChatId(value)
      }
    /**
     * `string chat_id = 3;`
     */
    public fun clearChatId() {
      _builder.clearChatId()
    }

    /**
     * `string sender_id = 4;`
     */
    public var senderId: kotlin.String
      @JvmName("getSenderId")
      get() = _builder.getSenderId()
      @JvmName("setSenderId")
      set(value) {
        _builder.setSenderId(value)
      }
    /**
     * `string sender_id = 4;`
     */
    public fun clearSenderId() {
      _builder.clearSenderId()
    }

    /**
     * `string text = 5;`
     */
    public var text: kotlin.String
      @JvmName("getText")
      get() = _builder.getText()
      @JvmName("setText")
      set(value) {
        _builder.setText(value)
      }
    /**
     * `string text = 5;`
     */
    public fun clearText() {
      _builder.clearText()
    }

    /**
     * `int64 created_at = 6;`
     */
    public var createdAt: kotlin.Long
      @JvmName("getCreatedAt")
      get() = _builder.getCreatedAt()
      @JvmName("setCreatedAt")
      set(value) {
        // createdAt is a signed 64-bit value passed through unchanged; clearing it sets 0.
        _builder.setCreatedAt(value)
      }
    /**
     * `int64 created_at = 6;`
     */
    public fun clearCreatedAt() {
      _builder.clearCreatedAt()
    }

    /**
     * `.messenger.v1.DeliveryState state = 7;`
     */
    public var state: Messenger.DeliveryState
      /**
       * state and stateValue are two views of field 7. The enum view reads as UNRECOGNIZED when
       * the stored number has no matching DeliveryState constant, while stateValue always shows
       * the raw number that was stored.
       */
      @JvmName("getState")
      get() = _builder.getState()
      @JvmName("setState")
      set(value) {
        // The protobuf builder rejects UNRECOGNIZED here with an exception, so numbers without a
        // constant can only be written through stateValue.
        _builder.setState(value)
      }
    /**
     * `.messenger.v1.DeliveryState state = 7;`
     */
    public var stateValue: kotlin.Int
      @JvmName("getStateValue")
      get() = _builder.getStateValue()
      @JvmName("setStateValue")
      set(value) {
        _builder.setStateValue(value)
      }
    /**
     * `.messenger.v1.DeliveryState state = 7;`
     */
    public fun clearState() {
      _builder.clearState()
    }

    /**
     * `bytes ciphertext = 10;`
     */
    public var ciphertext: com.google.protobuf.ByteString
      @JvmName("getCiphertext")
      get() = _builder.getCiphertext()
      @JvmName("setCiphertext")
      set(value) {
        // ciphertext is an immutable ByteString, so the bytes the builder keeps cannot be altered
        // afterwards through the value passed in.
        _builder.setCiphertext(value)
      }
    /**
     * `bytes ciphertext = 10;`
     */
    public fun clearCiphertext() {
      _builder.clearCiphertext()
    }

    /**
     * cipherType is a plain Int handled like the other scalars, with read, write and clear
     * forwarded directly to the builder.
     */
    public var cipherType: kotlin.Int
      @JvmName("getCipherType")
      get() = _builder.getCipherType()
      @JvmName("setCipherType")
      set(value) {
        _builder.setCipherType(value)
      }
    public fun clearCipherType() {
      _builder.clearCipherType()
    }
  }
}
