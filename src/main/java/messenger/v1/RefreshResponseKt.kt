/*
 * Offers the same builder-backed scope for RefreshResponse, whose one field is the nested
 * AuthTokens message. Besides get, set and clear, the scope shows whether the field is present
 * through hasTokens and tokensOrNull.
 */
package messenger.v1

/**
 * ```
 * RefreshResponse
 * ```
 *
 * Protobuf type `messenger.v1.RefreshResponse`
 */
public object RefreshResponseKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.Auth.RefreshResponse.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Auth.RefreshResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Auth.RefreshResponse = _builder.build()

    /**
     * `.messenger.v1.AuthTokens tokens`
     */
    public var tokens: messenger.v1.Auth.AuthTokens
      /**
       * When tokens was never set, this returns the AuthTokens default instance rather than null.
       * Use hasTokens or tokensOrNull to tell an unset field from an empty one.
       */
      @JvmName("getTokens")
      get() = _builder.getTokens()
      @JvmName("setTokens")
      set(value) {
        _builder.setTokens(value)
      }
    /**
     * `.messenger.v1.AuthTokens tokens`
     */
    public fun clearTokens() {
      _builder.clearTokens()
    }
    /**
     * `.messenger.v1.AuthTokens tokens`
     * @return Whether the tokens field is set.
     */
    public fun hasTokens(): kotlin.Boolean {
      return _builder.hasTokens()
    }
    /**
     * Delegates to the RefreshResponseOrBuilder extension, which the builder satisfies. It yields
     * null instead of a default instance when no tokens are set.
     */
    public val RefreshResponseKt.Dsl.tokensOrNull: messenger.v1.Auth.AuthTokens?
      get() = _builder.tokensOrNull
  }
}
