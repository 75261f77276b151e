/*
 * Wraps a RequestCodeResponse builder in a scope with an integer field and a string field, each
 * read, written and cleared directly on the builder. The scope is used only between _create and
 * _build.
 */
package messenger.v1

/**
 * ```
 * RequestCodeResponse
 * ```
 *
 * Protobuf type `messenger.v1.RequestCodeResponse`
 */
public object RequestCodeResponseKt {
  /**
   * ```
   * RequestCodeResponse
   * ```
   *
   * Protobuf type `messenger.v1.RequestCodeResponse`
   */
  public class Dsl private constructor(
    private val _builder: messenger.v1.Auth.RequestCodeResponse.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Auth.RequestCodeResponse.Builder): Dsl =
          Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Auth.RequestCodeResponse = _builder.build()

    /**
     * `resend_after_seconds`
     */
    public var resendAfterSeconds: kotlin.Int
      /**
       * No range is enforced here, so negative values pass through. An unset or cleared field
       * reads as 0.
       */
      @JvmName("getResendAfterSeconds")
      get() = _builder.getResendAfterSeconds()
      @JvmName("setResendAfterSeconds")
      set(value) {
        _builder.setResendAfterSeconds(value)
      }
    /**
     * `resend_after_seconds`
     */
    public fun clearResendAfterSeconds() {
      _builder.clearResendAfterSeconds()
    }

    /**
     * `string dev_code`
     */
    public var devCode: kotlin.String
      /**
       * Like the other string fields, an unset or cleared value reads as the empty string, never
       * null.
       */
      @JvmName("getDevCode")
      get() = _builder.getDevCode()
      @JvmName("setDevCode")
      set(value) {
        _builder.setDevCode(value)
      }
    /**
     * `string dev_code`
     */
    public fun clearDevCode() {
      _builder.clearDevCode()
    }
  }
}
