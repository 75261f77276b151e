@file:kotlin.jvm.JvmName("PreKeyBundleKtKt")

package messenger.v1

/**
 * ```
 * PreKeyBundle is the public bootstrap material for one registered device.
 * ```
 *
 * Protobuf type `messenger.v1.PreKeyBundle`
 */
@kotlin.jvm.JvmName("-initializepreKeyBundle")
inline fun preKeyBundle(block: PreKeyBundleKt.Dsl.() -> Unit): E2Ee.PreKeyBundle =
  PreKeyBundleKt.Dsl._create(E2Ee.PreKeyBundle.newBuilder()).apply { block() }._build()
/**
 * ```
 * PreKeyBundle is the public bootstrap material for one registered device.
 * ```
 *
 * Protobuf type `messenger.v1.PreKeyBundle`
 */
inline fun E2Ee.PreKeyBundle.copy(block: PreKeyBundleKt.Dsl.() -> Unit): E2Ee.PreKeyBundle =
  PreKeyBundleKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Declared on the OrBuilder interface, so the same null-when-absent read works for a built
 * PreKeyBundle and for its builder.
 */
val E2Ee.PreKeyBundleOrBuilder.signedPreKeyOrNull: E2Ee.SignedPreKey?
  get() = if (hasSignedPreKey()) getSignedPreKey() else null

/**
 * Returns null when unset, instead of the default PreKey.
 */
val E2Ee.PreKeyBundleOrBuilder.oneTimePreKeyOrNull: E2Ee.PreKey?
  get() = if (hasOneTimePreKey()) getOneTimePreKey() else null

val E2Ee.PreKeyBundleOrBuilder.kyberPreKeyOrNull: E2Ee.SignedPreKey?
  get() = if (hasKyberPreKey()) getKyberPreKey() else null
