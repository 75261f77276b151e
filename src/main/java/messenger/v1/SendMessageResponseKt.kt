/*
 * Gives SendMessageResponse a builder scope around its single nested Message field. Besides get,
 * set and clear, it has two presence checks, hasMessage and messageOrNull, and all of these read
 * the same builder.
 */
package messenger.v1

/**
 * ```
 * SendMessageResponse
 * ```
 *
 * Protobuf type `messenger.v1.SendMessageResponse`
 */
public object SendMessageResponseKt {
  /**
   * ```
   * SendMessageResponse
   * ```
   *
   * Protobuf type `messenger.v1.SendMessageResponse`
   */
  public class Dsl private constructor(
    private val _builder: messenger.v1.Messenger.SendMessageResponse.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Messenger.SendMessageResponse.Builder): Dsl =
          Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Messenger.SendMessageResponse = _builder.build()

    /**
     * `.messenger.v1.Message message`
     */
    public var message: messenger.v1.Messenger.Message
      /**
       * Returns the Message default instance, not null, when nothing was set. An empty message and
       * a missing one therefore look alike through this getter.
       */
      @JvmName("getMessage")
      get() = _builder.getMessage()
      @JvmName("setMessage")
      set(value) {
        _builder.setMessage(value)
      }
    /**
     * `.messenger.v1.Message message`
     */
    public fun clearMessage() {
      _builder.clearMessage()
    }
    /**
     * `.messenger.v1.Message message`
     * @return Whether the message field is set.
     */
    public fun hasMessage(): kotlin.Boolean {
      return _builder.hasMessage()
    }
    /**
     * Resolves to the SendMessageResponseOrBuilder extension, which returns null exactly when
     * hasMessage is false.
     */
    public val SendMessageResponseKt.Dsl.messageOrNull: messenger.v1.Messenger.Message?
      get() = _builder.messageOrNull
  }
}
