/*
 * Builds and copies GetUploadUrlResponse messages carrying two string fields through a Kotlin DSL.
 * Both entry points wrap a builder in Dsl, let the block assign or clear objectKey and uploadUrl,
 * then build. getUploadUrlResponse starts from an empty builder. copy starts from toBuilder of an
 * existing message. The two fields are independent, so changing one never alters the other, and a
 * copy that touches only uploadUrl keeps the original objectKey.
 */
package messenger.v1

@kotlin.jvm.JvmName("-initializegetUploadUrlResponse")
inline fun getUploadUrlResponse(block: messenger.v1.GetUploadUrlResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.GetUploadUrlResponse =
  messenger.v1.GetUploadUrlResponseKt.Dsl._create(messenger.v1.Media.GetUploadUrlResponse.newBuilder()).apply { block() }._build()
/**
 * ```
 * GetUploadUrlResponse returns an upload URL and the object key.
 * ```
 *
 * Protobuf type `messenger.v1.GetUploadUrlResponse`
 */
object GetUploadUrlResponseKt {
  // Each property forwards to the same builder, so assignments in any order combine into one
  // message.
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.Media.GetUploadUrlResponse.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Media.GetUploadUrlResponse.Builder): Dsl = Dsl(builder)
    }

    /**
     * Runs only after the whole block, so the message reflects the final state of both fields.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Media.GetUploadUrlResponse = _builder.build()

    /**
     * ```
     * Object key of the uploaded object.
     * ```
     *
     * `string object_key = 1;`
     */
    var objectKey: kotlin.String
      @JvmName("getObjectKey")
      get() = _builder.getObjectKey()
      @JvmName("setObjectKey")
      set(value) {
        // Assigning overwrites only field 1. Field 2 is left as it was.
        _builder.setObjectKey(value)
      }
    /**
     * ```
     * Object key of the uploaded object.
     * ```
     *
     * `string object_key = 1;`
     */
    fun clearObjectKey() {
      // Resets objectKey to its default. uploadUrl keeps its current value.
      _builder.clearObjectKey()
    }

    /**
     * `string upload_url = 2;`
     */
    var uploadUrl: kotlin.String
      @JvmName("getUploadUrl")
      get() = _builder.getUploadUrl()
      @JvmName("setUploadUrl")
      set(value) {
        // Replaces the value inherited through copy, if there is one.
        _builder.setUploadUrl(value)
      }
    /**
     * `string upload_url = 2;`
     */
    fun clearUploadUrl() {
      _builder.clearUploadUrl()
    }
  }
}
/**
 * Lets a caller swap in a fresh uploadUrl while keeping objectKey, producing a new message and
 * leaving the receiver unchanged.
 */
@kotlin.jvm.JvmSynthetic
inline fun messenger.v1.Media.GetUploadUrlResponse.copy(block: messenger.v1.GetUploadUrlResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.Media.GetUploadUrlResponse =
  messenger.v1.GetUploadUrlResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
