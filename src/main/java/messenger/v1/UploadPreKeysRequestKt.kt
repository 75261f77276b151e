/*
 * Gives a scoped builder for UploadPreKeysRequest. A Dsl owns one builder, and its scalar and
 * message properties forward to that builder. The repeated PreKey list is exposed as a read-only
 * DslList, whose add, addAll, set and clear extensions write through the same builder. _create and
 * _build are the only way in and out, and uploadPreKeysRequest and copy call them around the
 * caller's block.
 */
package messenger.v1

/**
 * Dsl for constructing instances of [messenger.v1.E2Ee.UploadPreKeysRequest].
 */
@kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
@com.google.protobuf.kotlin.ProtoDslMarker
public object UploadPreKeysRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: messenger.v1.E2Ee.UploadPreKeysRequest.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.E2Ee.UploadPreKeysRequest.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.E2Ee.UploadPreKeysRequest = _builder.build()

    public var identityKey: com.google.protobuf.ByteString
      @JvmName("getIdentityKey")
      get() = _builder.getIdentityKey()
      @JvmName("setIdentityKey")
      set(value) {
        _builder.setIdentityKey(value)
      }
    public fun clearIdentityKey() {
      _builder.clearIdentityKey()
    }

    public var registrationId: kotlin.Int
      @JvmName("getRegistrationId")
      get() = _builder.getRegistrationId()
      @JvmName("setRegistrationId")
      set(value) {
        _builder.setRegistrationId(value)
      }
    public fun clearRegistrationId() {
      _builder.clearRegistrationId()
    }

    /**
     * When unset, this reads as the SignedPreKey default instance rather than null, so
     * hasSignedPreKey or signedPreKeyOrNull is needed to tell an absent key from an empty one.
     */
    public var signedPreKey: messenger.v1.E2Ee.SignedPreKey
      @JvmName("getSignedPreKey")
      get() = _builder.getSignedPreKey()
      @JvmName("setSignedPreKey")
      set(value) {
        _builder.setSignedPreKey(value)
      }
    public fun clearSignedPreKey() {
      _builder.clearSignedPreKey()
    }
    /**
     * @return Whether the signedPreKey field is set.
     */
    public fun hasSignedPreKey(): kotlin.Boolean {
      return _builder.hasSignedPreKey()
    }
    /**
     * Forwards to the top-level extension on UploadPreKeysRequestOrBuilder, which the builder
     * implements, and gives null when hasSignedPreKey is false.
     */
    public val UploadPreKeysRequestKt.Dsl.signedPreKeyOrNull: messenger.v1.E2Ee.SignedPreKey?
      get() = _builder.signedPreKeyOrNull

    /**
     * Each read wraps the builder's current list in a new DslList. The view only reads, so changes
     * go through the extensions below, which are only in scope inside this Dsl.
     */
    public val oneTimePreKeys: com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKey, OneTimePreKeysProxy>
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getOneTimePreKeysList()
      )
    /**
     * @param value The oneTimePreKeys to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addOneTimePreKeys")
    public fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKey, OneTimePreKeysProxy>.add(value: messenger.v1.E2Ee.PreKey) {
      _builder.addOneTimePreKeys(value)
    }
    /**
     * @param value The oneTimePreKeys to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignOneTimePreKeys")
    public inline operator fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKey, OneTimePreKeysProxy>.plusAssign(value: messenger.v1.E2Ee.PreKey) {
      add(value)
    }
    /**
     * @param values The oneTimePreKeys to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllOneTimePreKeys")
    public fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKey, OneTimePreKeysProxy>.addAll(values: kotlin.collections.Iterable<messenger.v1.E2Ee.PreKey>) {
      _builder.addAllOneTimePreKeys(values)
    }
    /**
     * @param values The oneTimePreKeys to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllOneTimePreKeys")
    public inline operator fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKey, OneTimePreKeysProxy>.plusAssign(values: kotlin.collections.Iterable<messenger.v1.E2Ee.PreKey>) {
      addAll(values)
    }
    /**
     * @param index The index to set the value at.
     * @param value The oneTimePreKeys to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setOneTimePreKeys")
    public operator fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKey, OneTimePreKeysProxy>.set(index: kotlin.Int, value: messenger.v1.E2Ee.PreKey) {
      _builder.setOneTimePreKeys(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearOneTimePreKeys")
    public fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKey, OneTimePreKeysProxy>.clear() {
      _builder.clearOneTimePreKeys()
    }

    /**
     * Also of type SignedPreKey, with its own presence bit. After clearKyberPreKey, hasKyberPreKey
     * is false and the getter returns the default instance.
     */
    public var kyberPreKey: messenger.v1.E2Ee.SignedPreKey
      @JvmName("getKyberPreKey")
      get() = _builder.getKyberPreKey()
      @JvmName("setKyberPreKey")
      set(value) {
        _builder.setKyberPreKey(value)
      }
    public fun clearKyberPreKey() {
      _builder.clearKyberPreKey()
    }
    /**
     * @return Whether the kyberPreKey field is set.
     */
    public fun hasKyberPreKey(): kotlin.Boolean {
      return _builder.hasKyberPreKey()
    }
    public val UploadPreKeysRequestKt.Dsl.kyberPreKeyOrNull: messenger.v1.E2Ee.SignedPreKey?
      get() = _builder.kyberPreKeyOrNull
    /**
     * Never instantiated: its private constructor makes it a pure type tag that binds the list
     * extensions above to oneTimePreKeys, so they do not apply to another field's DslList.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    public class OneTimePreKeysProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
  }
}
