/*
 * Supplies the DSL entry points for GetUploadUrlRequest, whose Dsl has no field accessors. A block
 * passed to getUploadUrlRequest therefore cannot set anything. The result has the same content as
 * an empty message. copy returns a new message with the same content as its receiver.
 */
package messenger.v1

@kotlin.jvm.JvmName("-initializegetUploadUrlRequest")
inline fun getUploadUrlRequest(block: messenger.v1.GetUploadUrlRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.GetUploadUrlRequest =
  messenger.v1.GetUploadUrlRequestKt.Dsl._create(messenger.v1.Media.GetUploadUrlRequest.newBuilder()).apply { block() }._build()
/**
 * ```
 * GetUploadUrlRequest requests an upload URL.
 * ```
 *
 * Protobuf type `messenger.v1.GetUploadUrlRequest`
 */
object GetUploadUrlRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.Media.GetUploadUrlRequest.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Media.GetUploadUrlRequest.Builder): Dsl = Dsl(builder)
    }

    /**
     * _build simply finishes the wrapped builder, since the block has nothing to change.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Media.GetUploadUrlRequest = _builder.build()
  }
}
/**
 * The block runs against a Dsl with no field members, so the copy matches the source's content.
 */
@kotlin.jvm.JvmSynthetic
inline fun messenger.v1.Media.GetUploadUrlRequest.copy(block: messenger.v1.GetUploadUrlRequestKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.GetUploadUrlRequest =
  messenger.v1.GetUploadUrlRequestKt.Dsl._create(this.toBuilder()).apply { block() }._build()
