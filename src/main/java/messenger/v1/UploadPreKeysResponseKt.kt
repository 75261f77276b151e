/*
 * Wraps an UploadPreKeysResponse.Builder in a scope that declares no field accessors. The only
 * operations are _create, which the entry functions use to wrap a builder, and _build, which turns
 * it into the immutable response. A block cannot change any field through this scope.
 */
package messenger.v1

/**
 * Dsl for constructing instances of [messenger.v1.E2Ee.UploadPreKeysResponse].
 */
@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
@com.google.protobuf.kotlin.ProtoDslMarker
public object UploadPreKeysResponseKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.E2Ee.UploadPreKeysResponse.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.E2Ee.UploadPreKeysResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.E2Ee.UploadPreKeysResponse = _builder.build()
  }
}
