/*
 * Scoped builder for VerifyCodeRequest, which holds a phone string, a code string, a device public
 * key in bytes and a device name. One Dsl owns one builder, and each get, set and clear forwards
 * to it. _build snapshots the result once the caller's block returns.
 */
package messenger.v1

/**
 * Dsl for constructing instances of [messenger.v1.Auth.VerifyCodeRequest].
 */
@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
@com.google.protobuf.kotlin.ProtoDslMarker
public object VerifyCodeRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.Auth.VerifyCodeRequest.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Auth.VerifyCodeRequest.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Auth.VerifyCodeRequest = _builder.build()

    /**
     * An unset string reads as empty, and clearPhone restores that state. The non-null Kotlin
     * String type rules out passing null at compile time.
     */
    public var phone: kotlin.String
      @JvmName("getPhone")
      get() = _builder.getPhone()
      @JvmName("setPhone")
      set(value) {
        _builder.setPhone(value)
      }
    public fun clearPhone() {
      _builder.clearPhone()
    }

    public var code: kotlin.String
      @JvmName("getCode")
      get() = _builder.getCode()
      @JvmName("setCode")
      set(value) {
        _builder.setCode(value)
      }
    public fun clearCode() {
      _builder.clearCode()
    }

    /**
     * Holds raw bytes as a ByteString. Assigning replaces the whole value, and clearing restores
     * an empty ByteString.
     */
    public var devicePublicKey: com.google.protobuf.ByteString
      @JvmName("getDevicePublicKey")
      get() = _builder.getDevicePublicKey()
      @JvmName("setDevicePublicKey")
      set(value) {
        _builder.setDevicePublicKey(value)
      }
    public fun clearDevicePublicKey() {
      _builder.clearDevicePublicKey()
    }

    public var deviceName: kotlin.String
      @JvmName("getDeviceName")
      get() = _builder.getDeviceName()
      @JvmName("setDeviceName")
      set(value) {
        _builder.setDeviceName(value)
      }
    public fun clearDeviceName() {
      _builder.clearDeviceName()
    }
  }
}
