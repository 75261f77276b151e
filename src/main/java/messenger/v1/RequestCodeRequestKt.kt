/*
 * Lets callers fill a RequestCodeRequest through a scope whose phone property forwards every read
 * and write to the wrapped builder. The scope is created by _create and finished by _build.
 */
package messenger.v1

/**
 * ```
 * RequestCodeRequest
 * ```
 *
 * Protobuf type `messenger.v1.RequestCodeRequest`
 */
public object RequestCodeRequestKt {
  /**
   * ```
   * RequestCodeRequest
   * ```
   *
   * Protobuf type `messenger.v1.RequestCodeRequest`
   */
  public class Dsl private constructor(
    private val _builder: messenger.v1.Auth.RequestCodeRequest.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Auth.RequestCodeRequest.Builder): Dsl =
          Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Auth.RequestCodeRequest = _builder.build()

    /**
     * `string phone`
     */
    public var phone: kotlin.String
      /**
       * The value passes through unchanged: nothing here checks its format or length. An unset or
       * cleared field reads as the empty string.
       */
      @JvmName("getPhone")
      get() = _builder.getPhone()
      @JvmName("setPhone")
      set(value) {
        _builder.setPhone(value)
      }
    /**
     * `string phone`
     */
    public fun clearPhone() {
      _builder.clearPhone()
    }
  }
}
