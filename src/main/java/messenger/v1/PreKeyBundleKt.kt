/*
 * Provides the builder scope for an E2Ee.PreKeyBundle. A Dsl wraps one PreKeyBundle.Builder, and
 * each property forwards reads, writes and clears to it, in the order _create, then the caller's
 * block, then _build. The scalar fields (device id, registration id, identity key) always read
 * some value. The three nested key fields also offer a hasX check and an XOrNull view, so callers
 * can tell an absent key from one holding only defaults. Those XOrNull views rely on the helper
 * extensions in PreKeyBundleKtKt.
 */
package messenger.v1

public object PreKeyBundleKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: E2Ee.PreKeyBundle.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: E2Ee.PreKeyBundle.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): E2Ee.PreKeyBundle = _builder.build()

    /**
     * `string device_id = 1;`
     */
    public var deviceId: kotlin.String
      @JvmName("getDeviceId")
      get() = _builder.getDeviceId()
      @JvmName("setDeviceId")
      set(value) {
        _builder.setDeviceId(value)
      }
    /**
     * `string device_id = 1;`
     */
    public fun clearDeviceId() {
      _builder.clearDeviceId()
    }

    /**
     * `uint32 registration_id = 2;`
     */
    public var registrationId: kotlin.Int
      /**
       * registrationId is uint32 on the wire but an Int here, so values above 2147483647 read back
       * negative. For example, 3000000000 is seen as -1294967296, and writing that negative Int
       * stores the same unsigned number.
       */
      @JvmName("getRegistrationId")
      get() = _builder.getRegistrationId()
      @JvmName("setRegistrationId")
      set(value) {
        _builder.setRegistrationId(value)
      }
    /**
     * `uint32 registration_id = 2;`
     */
    public fun clearRegistrationId() {
      _builder.clearRegistrationId()
    }

    /**
     * `bytes identity_key = 3;`
     */
    public var identityKey: com.google.protobuf.ByteString
      @JvmName("getIdentityKey")
      get() = _builder.getIdentityKey()
      @JvmName("setIdentityKey")
      set(value) {
        _builder.setIdentityKey(value)
      }
    /**
     * `bytes identity_key = 3;`
     */
    public fun clearIdentityKey() {
      _builder.clearIdentityKey()
    }

    /**
     * `.messenger.v1.SignedPreKey signed_pre_key = 4;`
     */
    public var signedPreKey: E2Ee.SignedPreKey
      /**
       * Reading signedPreKey while it is unset returns the default SignedPreKey instance rather
       * than null. Check hasSignedPreKey first, or use signedPreKeyOrNull.
       */
      @JvmName("getSignedPreKey")
      get() = _builder.getSignedPreKey()
      @JvmName("setSignedPreKey")
      set(value) {
        _builder.setSignedPreKey(value)
      }
    /**
     * `.messenger.v1.SignedPreKey signed_pre_key = 4;`
     */
    public fun clearSignedPreKey() {
      // After clearing, hasSignedPreKey reports false again.
      _builder.clearSignedPreKey()
    }
    /**
     * `.messenger.v1.SignedPreKey signed_pre_key = 4;`
     * @return Whether the signedPreKey field is set.
     */
    public fun hasSignedPreKey(): kotlin.Boolean {
      return _builder.hasSignedPreKey()
    }
    /**
     * This member extension resolves only inside a Dsl scope. It forwards to the builder-level
     * signedPreKeyOrNull, which returns null whenever hasSignedPreKey() is false.
     */
    public val PreKeyBundleKt.Dsl.signedPreKeyOrNull: E2Ee.SignedPreKey?
      get() = _builder.signedPreKeyOrNull

    /**
     * `.messenger.v1.PreKey one_time_pre_key = 5;`
     */
    public var oneTimePreKey: E2Ee.PreKey
      @JvmName("getOneTimePreKey")
      get() = _builder.getOneTimePreKey()
      @JvmName("setOneTimePreKey")
      set(value) {
        _builder.setOneTimePreKey(value)
      }
    /**
     * `.messenger.v1.PreKey one_time_pre_key = 5;`
     */
    public fun clearOneTimePreKey() {
      _builder.clearOneTimePreKey()
    }
    /**
     * `.messenger.v1.PreKey one_time_pre_key = 5;`
     * @return Whether the oneTimePreKey field is set.
     */
    public fun hasOneTimePreKey(): kotlin.Boolean {
      return _builder.hasOneTimePreKey()
    }
    /**
     * Follows the same null-when-unset rule as signedPreKeyOrNull, applied to the one-time
     * pre-key.
     */
    public val PreKeyBundleKt.Dsl.oneTimePreKeyOrNull: E2Ee.PreKey?
      get() = _builder.oneTimePreKeyOrNull

    /**
     * `.messenger.v1.SignedPreKey kyber_pre_key = 6;`
     */
    public var kyberPreKey: E2Ee.SignedPreKey
      /**
       * kyberPreKey reuses the SignedPreKey message type and follows the same set, has and clear
       * rules as signedPreKey.
       */
      @JvmName("getKyberPreKey")
      get() = _builder.getKyberPreKey()
      @JvmName("setKyberPreKey")
      set(value) {
        _builder.setKyberPreKey(value)
      }
    /**
     * `.messenger.v1.SignedPreKey kyber_pre_key = 6;`
     */
    public fun clearKyberPreKey() {
      _builder.clearKyberPreKey()
    }
    /**
     * `.messenger.v1.SignedPreKey kyber_pre_key = 6;`
     * @return Whether the kyberPreKey field is set.
     */
    public fun hasKyberPreKey(): kotlin.Boolean {
      return _builder.hasKyberPreKey()
    }
    /**
     * Returns null unless hasKyberPreKey() is true, so an unset key is not confused with a default
     * instance.
     */
    public val PreKeyBundleKt.Dsl.kyberPreKeyOrNull: E2Ee.SignedPreKey?
      get() = _builder.kyberPreKeyOrNull
  }
}
