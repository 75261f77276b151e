/*
 * Wraps a Media.Content.Builder in a Kotlin builder scope covering text, media, quote and the body
 * oneof, with each property forwarding to the builder. The content and copy functions create the
 * scope with _create, run the block and finish with _build. hasText reads the oneof case, while
 * media and quote use the builder's own has checks.
 */
package messenger.v1

/**
 * Protobuf type `messenger.v1.Content`
 */
public object ContentKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.Media.Content.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Media.Content.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Media.Content = _builder.build()

    public var text: kotlin.String
      @JvmName("getText")
      get() = _builder.getText()
      @JvmName("setText")
      set(value) {
        _builder.setText(value)
      }
    public fun clearText() {
      _builder.clearText()
    }
    /**
     * Text is tested through bodyCase, so this is true whenever the body oneof currently holds
     * text, even if that text is empty.
     */
    public fun hasText(): kotlin.Boolean {
      return _builder.bodyCase == messenger.v1.Media.Content.BodyCase.TEXT
    }

    public var media: messenger.v1.Media.MediaContent
      @JvmName("getMedia")
      get() = _builder.getMedia()
      @JvmName("setMedia")
      set(value) {
        _builder.setMedia(value)
      }
    public fun clearMedia() {
      _builder.clearMedia()
    }
    public fun hasMedia(): kotlin.Boolean {
      return _builder.hasMedia()
    }

    public var quote: messenger.v1.Media.Quote
      @JvmName("getQuote")
      get() = _builder.getQuote()
      @JvmName("setQuote")
      set(value) {
        _builder.setQuote(value)
      }
    public fun clearQuote() {
      _builder.clearQuote()
    }
    public fun hasQuote(): kotlin.Boolean {
      return _builder.hasQuote()
    }
    /**
     * Resolves to the ContentOrBuilder extension on the builder, yielding null when no quote is
     * set rather than a default instance.
     */
    public val Dsl.quoteOrNull: messenger.v1.Media.Quote?
      get() = this._builder.quoteOrNull

    public val bodyCase: messenger.v1.Media.Content.BodyCase
      @JvmName("getBodyCase")
      get() = _builder.getBodyCase()

    /**
     * Clears whichever body member is set, leaving bodyCase at its not-set value.
     */
    public fun clearBody() {
      _builder.clearBody()
    }
  }
}
