/*
 * Builds and copies GetDownloadUrlResponse messages through a Kotlin DSL. The top-level builder
 * function and the copy extension each wrap a protobuf builder in a Dsl, run the caller's block on
 * it, then call _build to get an immutable message. The builder function starts from newBuilder,
 * so unset fields keep their defaults. copy starts from toBuilder, so any field the block leaves
 * alone keeps the source message's value.
 */
package messenger.v1

@kotlin.jvm.JvmName("-initializegetDownloadUrlResponse")
inline fun getDownloadUrlResponse(block: messenger.v1.GetDownloadUrlResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.GetDownloadUrlResponse =
  messenger.v1.GetDownloadUrlResponseKt.Dsl._create(messenger.v1.Media.GetDownloadUrlResponse.newBuilder()).apply { block() }._build()
/**
 * ```
 * GetDownloadUrlResponse returns a download URL.
 * ```
 *
 * Protobuf type `messenger.v1.GetDownloadUrlResponse`
 */
object GetDownloadUrlResponseKt {
  // Every accessor reads or writes the wrapped builder at once, so later statements in the block
  // see earlier assignments.
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.Media.GetDownloadUrlResponse.Builder
  ) {
    companion object {
      /**
       * _create is published so the inline functions, which expand at call sites, can reach the
       * private constructor.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Media.GetDownloadUrlResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Media.GetDownloadUrlResponse = _builder.build()

    /**
     * `string download_url = 1;`
     */
    var downloadUrl: kotlin.String
      @JvmName("getDownloadUrl")
      get() = _builder.getDownloadUrl()
      @JvmName("setDownloadUrl")
      set(value) {
        _builder.setDownloadUrl(value)
      }
    /**
     * `string download_url = 1;`
     */
    fun clearDownloadUrl() {
      // After clearing, the getter returns the field's default value, not null.
      _builder.clearDownloadUrl()
    }
  }
}
/**
 * The receiver is never changed: edits go to a builder from toBuilder, and _build returns a new
 * message.
 */
@kotlin.jvm.JvmSynthetic
inline fun messenger.v1.Media.GetDownloadUrlResponse.copy(block: messenger.v1.GetDownloadUrlResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.GetDownloadUrlResponse =
  messenger.v1.GetDownloadUrlResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
