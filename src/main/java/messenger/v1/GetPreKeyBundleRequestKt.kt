/*
 * Gives GetPreKeyBundleRequest a Kotlin DSL with one string field. getPreKeyBundleRequest and copy
 * both wrap a builder in Dsl, apply the block, and finish with _build. The only difference is the
 * starting state: an empty builder, or toBuilder of an existing message. The block runs before
 * _build, so the field ends with whatever value the block assigned last.
 */
package messenger.v1

@kotlin.jvm.JvmName("-initializegetPreKeyBundleRequest")
inline fun getPreKeyBundleRequest(block: messenger.v1.GetPreKeyBundleRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.GetPreKeyBundleRequest =
  messenger.v1.GetPreKeyBundleRequestKt.Dsl._create(messenger.v1.E2Ee.GetPreKeyBundleRequest.newBuilder()).apply { block() }._build()
/**
 * Protobuf type `messenger.v1.GetPreKeyBundleRequest`
 */
object GetPreKeyBundleRequestKt {
  // The private constructor means a Dsl can only come from _create, and so it always wraps a
  // builder supplied by one of the two entry points.
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.E2Ee.GetPreKeyBundleRequest.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.E2Ee.GetPreKeyBundleRequest.Builder): Dsl = Dsl(builder)
    }

    /**
     * _build is called once, after the block returns, and its message is handed straight back to
     * the caller.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.E2Ee.GetPreKeyBundleRequest = _builder.build()

    /**
     * ```
     * Phone of the peer whose prekey bundle is requested.
     * ```
     *
     * `string peer_phone = 1;`
     */
    var peerPhone: kotlin.String
      @JvmName("getPeerPhone")
      get() = _builder.getPeerPhone()
      @JvmName("setPeerPhone")
      set(value) {
        // Setting the field replaces any value already copied in by copy.
        _builder.setPeerPhone(value)
      }
    /**
     * ```
     * Phone of the peer whose prekey bundle is requested.
     * ```
     *
     * `string peer_phone = 1;`
     */
    fun clearPeerPhone() {
      // Clearing drops a value inherited through copy, so the built message carries the default
      // instead.
      _builder.clearPeerPhone()
    }
  }
}
/**
 * Reusing one request with a different peerPhone leaves the source message untouched and returns a
 * separate instance.
 */
@kotlin.jvm.JvmSynthetic
inline fun messenger.v1.E2Ee.GetPreKeyBundleRequest.copy(block: messenger.v1.GetPreKeyBundleRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.GetPreKeyBundleRequest =
  messenger.v1.GetPreKeyBundleRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
