// Stand-in for libsignal-client's curve keys (see stubs/libsignal/.../Protocol.kt).
package org.signal.libsignal.protocol.ecc

import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.ecc.ECKeyPair as WKeyPair
import org.whispersystems.libsignal.ecc.ECPrivateKey as WPrivateKey
import org.whispersystems.libsignal.ecc.ECPublicKey as WPublicKey

/**
 * Thin wrappers over the served curve classes; ECPublicKey defines no equals, so two wrappers of
 * the same key compare unequal, unlike libsignal-client's ECPublicKey.
 */
class ECPublicKey internal constructor(internal val w: WPublicKey) {
    constructor(bytes: ByteArray) : this(Curve.decodePoint(bytes, 0))

    fun serialize(): ByteArray = w.serialize()
}

class ECPrivateKey internal constructor(internal val w: WPrivateKey) {
    fun calculateSignature(message: ByteArray): ByteArray = Curve.calculateSignature(w, message)
}

class ECKeyPair internal constructor(internal val w: WKeyPair) {
    val publicKey get() = ECPublicKey(w.publicKey)
    val privateKey get() = ECPrivateKey(w.privateKey)

    companion object {
        fun generate() = ECKeyPair(Curve.generateKeyPair())
    }
}
