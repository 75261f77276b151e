/*
 * Gives Messenger.CheckRequest a Kotlin builder scope with no settable fields: Dsl only holds the
 * builder so the checkRequest and copy functions can open it with _create and close it with
 * _build.
 */
package messenger.v1

/**
 * Protobuf type `messenger.v1.CheckRequest`
 */
public object CheckRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.Messenger.CheckRequest.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.Messenger.CheckRequest.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.Messenger.CheckRequest = _builder.build()
  }
}
