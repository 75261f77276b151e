/*
 * Wraps a Media.GetDownloadUrlRequest.Builder in a Kotlin builder scope whose objectKey property
 * reads and writes the builder directly; the getDownloadUrlRequest and copy functions create the
 * scope with _create, run the caller's block and call _build to get the immutable request.
 */
package messenger.v1

/**
 * Protobuf type `messenger.v1.GetDownloadUrlRequest`
 */
public object GetDownloadUrlRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.Media.GetDownloadUrlRequest.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Media.GetDownloadUrlRequest.Builder): Dsl = Dsl(builder)
    }

    /**
     * Called once after the block, so the request contains whatever objectKey the block last
     * assigned.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Media.GetDownloadUrlRequest = _builder.build()

    public var objectKey: kotlin.String
      @JvmName("getObjectKey")
      get() = _builder.getObjectKey()
      @JvmName("setObjectKey")
      set(value) {
        _builder.setObjectKey(value)
      }
    public fun clearObjectKey() {
      _builder.clearObjectKey()
    }
  }
}
