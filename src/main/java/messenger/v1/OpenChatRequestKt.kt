/*
 * Lets Kotlin build a Messenger.OpenChatRequest through a Dsl that wraps one builder and forwards
 * the single peerPhone field to it. _create wraps the builder, the caller sets fields, and _build
 * returns the finished request.
 */
package messenger.v1

public object OpenChatRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: Messenger.OpenChatRequest.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: Messenger.OpenChatRequest.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): Messenger.OpenChatRequest = _builder.build()

    /**
     * `string peer_phone = 1;`
     */
    public var peerPhone: kotlin.String
      @JvmName("getPeerPhone")
      get() = _builder.getPeerPhone()
      @JvmName("setPeerPhone")
      set(value) {
        // The phone value is stored exactly as given, with no format check in this setter.
        _builder.setPeerPhone(value)
      }
    /**
     * `string peer_phone = 1;`
     */
    public fun clearPeerPhone() {
      _builder.clearPeerPhone()
    }
  }
}
