/*
 * Provides a builder-backed scope for assembling a SignedPreKey message. A Dsl instance wraps one
 * SignedPreKey.Builder, and every property read, write or clear goes straight to that builder.
 * _build then freezes the builder's current state into an immutable message. The functions in
 * SignedPreKeyKtKt create the scope with _create, run the caller's block on it and call _build, so
 * each builder belongs to one scope only.
 */
package messenger.v1

/**
 * Dsl for constructing instances of [messenger.v1.E2Ee.SignedPreKey].
 */
@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
@com.google.protobuf.kotlin.ProtoDslMarker
public object SignedPreKeyKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.E2Ee.SignedPreKey.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.E2Ee.SignedPreKey.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.E2Ee.SignedPreKey = _builder.build()

    /**
     * Reading this when unset yields 0, and clearKeyId puts it back to 0; there is no separate
     * presence check for it.
     */
    public var keyId: kotlin.Int
      @JvmName("getKeyId")
      get() = _builder.getKeyId()
      @JvmName("setKeyId")
      set(value) {
        _builder.setKeyId(value)
      }
    public fun clearKeyId() {
      _builder.clearKeyId()
    }

    public var publicKey: com.google.protobuf.ByteString
      @JvmName("getPublicKey")
      get() = _builder.getPublicKey()
      @JvmName("setPublicKey")
      set(value) {
        _builder.setPublicKey(value)
      }
    public fun clearPublicKey() {
      _builder.clearPublicKey()
    }

    public var signature: com.google.protobuf.ByteString
      @JvmName("getSignature")
      get() = _builder.getSignature()
      @JvmName("setSignature")
      set(value) {
        _builder.setSignature(value)
      }
    public fun clearSignature() {
      _builder.clearSignature()
    }
  }
}
