/*
 * Wraps an Auth.AuthTokens.Builder in a Kotlin builder scope, Dsl, whose properties read, write
 * and clear the builder's fields directly, so a value read inside a block reflects any earlier
 * write in that block. The authTokens and copy functions create a Dsl with _create, run the
 * caller's block on it and then call _build, which turns the builder into an immutable
 * Auth.AuthTokens.
 */
package messenger.v1

/**
 * Protobuf type `messenger.v1.AuthTokens`
 */
public object AuthTokensKt {
  /**
   * ProtoDslMarker keeps a nested builder block from implicitly using this outer receiver, so a
   * field set inside a nested block cannot land on the wrong message.
   */
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.`Auth`.`AuthTokens`.Builder
  ) {
    public companion object {
      /**
       * PublishedApi lets the public inline builder functions call this internal factory, while
       * JvmSynthetic keeps it out of view for Java callers.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.`Auth`.`AuthTokens`.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.`Auth`.`AuthTokens` = _builder.build()

    public var accessToken: kotlin.String
      @JvmName("getAccessToken")
      get() = _builder.getAccessToken()
      @JvmName("setAccessToken")
      set(value) {
        _builder.setAccessToken(value)
      }
    public fun clearAccessToken() {
      _builder.clearAccessToken()
    }

    public var refreshToken: kotlin.String
      @JvmName("getRefreshToken")
      get() = _builder.getRefreshToken()
      @JvmName("setRefreshToken")
      set(value) {
        _builder.setRefreshToken(value)
      }
    public fun clearRefreshToken() {
      _builder.clearRefreshToken()
    }

    public var accessExpiresAt: kotlin.Long
      @JvmName("getAccessExpiresAt")
      get() = _builder.getAccessExpiresAt()
      @JvmName("setAccessExpiresAt")
      set(value) {
        _builder.setAccessExpiresAt(value)
      }
    public fun clearAccessExpiresAt() {
      _builder.clearAccessExpiresAt()
    }

    public var accountId: kotlin.String
      @JvmName("getAccountId")
      get() = _builder.getAccountId()
      @JvmName("setAccountId")
      set(value) {
        _builder.setAccountId(value)
      }
    public fun clearAccountId() {
      _builder.clearAccountId()
    }

    public var deviceId: kotlin.String
      @JvmName("getDeviceId")
      get() = _builder.getDeviceId()
      @JvmName("setDeviceId")
      set(value) {
        _builder.setDeviceId(value)
      }
    public fun clearDeviceId() {
      _builder.clearDeviceId()
    }
  }
}
