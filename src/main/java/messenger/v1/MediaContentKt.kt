/*
 * Exposes the fields of a MediaContent builder as Kotlin properties that all read and write one
 * wrapped builder. These are the String fields objectKey and mime, the ByteString fields
 * contentKey, nonce, thumbnail and waveform, the Int fields width, height and durationMs, the Long
 * blobSize, and the kind enum. Each field has a clear function that resets it to its type's
 * default, such as the empty string, the empty ByteString or zero. Dsl instances come only from
 * _create, and _build turns the filled builder into the immutable message.
 */
package messenger.v1

object MediaContentKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.Media.MediaContent.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Media.MediaContent.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Media.MediaContent = _builder.build()

    var objectKey: kotlin.String
      @JvmName("getObjectKey")
      get() = _builder.getObjectKey()
      @JvmName("setObjectKey")
      set(value) {
        _builder.setObjectKey(value)
      }
    fun clearObjectKey() {
      _builder.clearObjectKey()
    }

    /**
     * Holds raw bytes as a ByteString, so callers turn a byte array into one, for example with
     * ByteString.copyFrom, before assigning it.
     */
    var contentKey: com.google.protobuf.ByteString
      @JvmName("getContentKey")
      get() = _builder.getContentKey()
      @JvmName("setContentKey")
      set(value) {
        _builder.setContentKey(value)
      }
    fun clearContentKey() {
      _builder.clearContentKey()
    }

    var nonce: com.google.protobuf.ByteString
      @JvmName("getNonce")
      get() = _builder.getNonce()
      @JvmName("setNonce")
      set(value) {
        _builder.setNonce(value)
      }
    fun clearNonce() {
      _builder.clearNonce()
    }

    var width: kotlin.Int
      @JvmName("getWidth")
      get() = _builder.getWidth()
      @JvmName("setWidth")
      set(value) {
        _builder.setWidth(value)
      }
    fun clearWidth() {
      _builder.clearWidth()
    }

    var height: kotlin.Int
      @JvmName("getHeight")
      get() = _builder.getHeight()
      @JvmName("setHeight")
      set(value) {
        _builder.setHeight(value)
      }
    fun clearHeight() {
      _builder.clearHeight()
    }

    var thumbnail: com.google.protobuf.ByteString
      @JvmName("getThumbnail")
      get() = _builder.getThumbnail()
      @JvmName("setThumbnail")
      set(value) {
        _builder.setThumbnail(value)
      }
    fun clearThumbnail() {
      _builder.clearThumbnail()
    }

    var mime: kotlin.String
      @JvmName("getMime")
      get() = _builder.getMime()
      @JvmName("setMime")
      set(value) {
        _builder.setMime(value)
      }
    fun clearMime() {
      _builder.clearMime()
    }

    /**
     * A 64-bit field, unlike the Int fields around it, so values above Int.MAX_VALUE such as
     * 3_000_000_000 fit.
     */
    var blobSize: kotlin.Long
      @JvmName("getBlobSize")
      get() = _builder.getBlobSize()
      @JvmName("setBlobSize")
      set(value) {
        _builder.setBlobSize(value)
      }
    fun clearBlobSize() {
      _builder.clearBlobSize()
    }

    var kind: messenger.v1.Media.MediaContent.Kind
      @JvmName("getKind")
      get() = _builder.getKind()
      @JvmName("setKind")
      set(value) {
        _builder.setKind(value)
      }
    /**
     * Reads and writes the raw enum number behind kind. After storing a number that Kind has no
     * constant for, kind reads back as UNRECOGNIZED while kindValue keeps the number.
     */
    var kindValue: kotlin.Int
      @JvmName("getKindValue")
      get() = _builder.getKindValue()
      @JvmName("setKindValue")
      set(value) {
        _builder.setKindValue(value)
      }
    /**
     * Clears the one underlying field, so both kind and kindValue return to the enum's zero value.
     */
    fun clearKind() {
      _builder.clearKind()
    }

    var durationMs: kotlin.Int
      @JvmName("getDurationMs")
      get() = _builder.getDurationMs()
      @JvmName("setDurationMs")
      set(value) {
        _builder.setDurationMs(value)
      }
    fun clearDurationMs() {
      _builder.clearDurationMs()
    }

    var waveform: com.google.protobuf.ByteString
      @JvmName("getWaveform")
      get() = _builder.getWaveform()
      @JvmName("setWaveform")
      set(value) {
        _builder.setWaveform(value)
      }
    fun clearWaveform() {
      _builder.clearWaveform()
    }
  }
}
