/*
 * Wraps a RefreshRequest builder in a small mutable scope whose refreshToken property reads and
 * writes straight through to that builder. Each instance is made by _create and finished by
 * _build, which the top-level refreshRequest and copy functions call around the caller's block.
 */
package messenger.v1

/**
 * ```
 * RefreshRequest
 * ```
 *
 * Protobuf type `messenger.v1.RefreshRequest`
 */
public object RefreshRequestKt {
  /**
   * ```
   * RefreshRequest
   * ```
   *
   * Protobuf type `messenger.v1.RefreshRequest`
   */
  public class Dsl private constructor(
    private val _builder: messenger.v1.Auth.RefreshRequest.Builder
  ) {
    /**
     * The constructor is private, so this factory is the only way to get a Dsl. PublishedApi lets
     * public inline builders call it.
     */
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Auth.RefreshRequest.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Auth.RefreshRequest = _builder.build()

    /**
     * `string refresh_token`
     */
    public var refreshToken: kotlin.String
      @JvmName("getRefreshToken")
      get() = _builder.getRefreshToken()
      @JvmName("setRefreshToken")
      set(value) {
        // No check is made on the token, and after clearRefreshToken it reads back as the empty
        // string.
        _builder.setRefreshToken(value)
      }
    /**
     * `string refresh_token`
     */
    public fun clearRefreshToken() {
      _builder.clearRefreshToken()
    }
  }
}
