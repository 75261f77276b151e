/*
 * Wraps a Messenger.CheckResponse.Builder in a Kotlin builder scope whose single status property
 * reads and writes the builder; the checkResponse and copy functions create it with _create, run
 * the block and end with _build.
 */
package messenger.v1

/**
 * Protobuf type `messenger.v1.CheckResponse`
 */
public object CheckResponseKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.Messenger.CheckResponse.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Messenger.CheckResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Messenger.CheckResponse = _builder.build()

    public var status: kotlin.String
      @JvmName("getStatus")
      get() = _builder.getStatus()
      @JvmName("setStatus")
      set(value) {
        _builder.setStatus(value)
      }
    /**
     * Resets status to its default, so a response built after this carries an empty status string.
     */
    public fun clearStatus() {
      _builder.clearStatus()
    }
  }
}
