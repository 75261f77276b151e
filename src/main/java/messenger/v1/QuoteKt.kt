package messenger.v1

/**
 * Kotlin builder scope for Media.Quote. Values go straight into the wrapped builder.
 */
public object QuoteKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: Media.Quote.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: Media.Quote.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): Media.Quote = _builder.build()

    /**
     * <pre>
     * Original message id being replied to.
     * </pre>
     *
     * `string message_id = 1;`
     */
    public var messageId: kotlin.String
      /**
       * Nothing here checks that messageId names an existing message. An unset value reads as an
       * empty string.
       */
      @JvmName("getMessageId")
      get() = _builder.getMessageId()
      @JvmName("setMessageId")
      set(value) {
        _builder.setMessageId(value)
      }
    /**
     * <pre>
     * Original message id being replied to.
     * </pre>
     *
     * `string message_id = 1;`
     */
    public fun clearMessageId() {
      _builder.clearMessageId()
    }

    /**
     * <pre>
     * Denormalized quoted message metadata.
     * </pre>
     *
     * `string author = 2;`
     */
    public var author: kotlin.String
      /**
       * author and text are stored alongside messageId rather than looked up, so nothing here
       * keeps them in step with the quoted message.
       */
      @JvmName("getAuthor")
      get() = _builder.getAuthor()
      @JvmName("setAuthor")
      set(value) {
        _builder.setAuthor(value)
      }
    /**
     * <pre>
     * Denormalized quoted message metadata.
     * </pre>
     *
     * `string author = 2;`
     */
    public fun clearAuthor() {
      _builder.clearAuthor()
    }

    /**
     * `string text = 3;`
     */
    public var text: kotlin.String
      @JvmName("getText")
      get() = _builder.getText()
      @JvmName("setText")
      set(value) {
        _builder.setText(value)
      }
    /**
     * `string text = 3;`
     */
    public fun clearText() {
      _builder.clearText()
    }
  }
}
