/*
 * Scoped builder for VerifyCodeResponse, whose only field here is an AuthTokens message. The Dsl
 * forwards get, set, clear and presence checks to one wrapped builder, and _build produces the
 * immutable response.
 */
package messenger.v1

/**
 * Dsl for constructing instances of [messenger.v1.Auth.VerifyCodeResponse].
 */
@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
@com.google.protobuf.kotlin.ProtoDslMarker
public object VerifyCodeResponseKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.Auth.VerifyCodeResponse.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Auth.VerifyCodeResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Auth.VerifyCodeResponse = _builder.build()

    /**
     * Reading tokens when unset returns the AuthTokens default instance, not null; hasTokens or
     * tokensOrNull tells the two cases apart.
     */
    public var tokens: messenger.v1.Auth.AuthTokens
      @JvmName("getTokens")
      get() = _builder.getTokens()
      @JvmName("setTokens")
      set(value) {
        _builder.setTokens(value)
      }
    public fun clearTokens() {
      _builder.clearTokens()
    }
    /**
     * @return Whether the tokens field is set.
     */
    public fun hasTokens(): kotlin.Boolean {
      return _builder.hasTokens()
    }
    /**
     * Resolves to the top-level tokensOrNull on VerifyCodeResponseOrBuilder, which the builder
     * implements.
     */
    public val VerifyCodeResponseKt.Dsl.tokensOrNull: messenger.v1.Auth.AuthTokens?
      get() = _builder.tokensOrNull
  }
}
