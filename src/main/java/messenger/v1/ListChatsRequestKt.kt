/*
 * Provides DSL entry points for ListChatsRequest, whose Dsl exposes no field members.
 * listChatsRequest builds an empty request. copy rebuilds its receiver through toBuilder, so the
 * result has equal content but is a separate instance.
 */
package messenger.v1

@kotlin.jvm.JvmName("-initializelistChatsRequest")
inline fun listChatsRequest(block: messenger.v1.ListChatsRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Messenger.ListChatsRequest =
  messenger.v1.ListChatsRequestKt.Dsl._create(messenger.v1.Messenger.ListChatsRequest.newBuilder()).apply { block() }._build()
/**
 * Protobuf type `messenger.v1.ListChatsRequest`
 */
object ListChatsRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.Messenger.ListChatsRequest.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Messenger.ListChatsRequest.Builder): Dsl = Dsl(builder)
    }

    /**
     * _build finishes the wrapped builder once, after the block has returned.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Messenger.ListChatsRequest = _builder.build()
  }
}
/**
 * Because the block cannot set fields, this returns a message equal to the receiver.
 */
@kotlin.jvm.JvmSynthetic
inline fun messenger.v1.Messenger.ListChatsRequest.copy(block: messenger.v1.ListChatsRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Messenger.ListChatsRequest =
  messenger.v1.ListChatsRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
