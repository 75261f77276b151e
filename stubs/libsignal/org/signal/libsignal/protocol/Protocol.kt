// Stand-in for libsignal-client (org.signal.libsignal.protocol), which no registry here serves:
// the members that the app calls, handing the protocol work (X3DH, double ratchet) on to the
// served org.whispersystems:signal-protocol-java.
package org.signal.libsignal.protocol

import org.signal.libsignal.protocol.ecc.ECPrivateKey
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.message.CiphertextMessage
import org.signal.libsignal.protocol.message.PreKeySignalMessage
import org.signal.libsignal.protocol.message.SignalMessage
import org.signal.libsignal.protocol.state.PreKeyBundle
import org.signal.libsignal.protocol.state.SignalProtocolStore
import org.signal.libsignal.protocol.state.WhisperStore
import org.whispersystems.libsignal.util.KeyHelper
import org.whispersystems.libsignal.IdentityKey as WIdentityKey
import org.whispersystems.libsignal.IdentityKeyPair as WIdentityKeyPair
import org.whispersystems.libsignal.SessionBuilder as WSessionBuilder
import org.whispersystems.libsignal.SessionCipher as WSessionCipher
import org.whispersystems.libsignal.SignalProtocolAddress as WAddress

/**
 * Each class keeps the served library's object in w and forwards to it, so these types can do only
 * what signal-protocol-java does, which has no Kyber (post-quantum) key agreement, unlike
 * libsignal-client.
 */
class IdentityKey internal constructor(internal val w: WIdentityKey) {
    constructor(bytes: ByteArray, offset: Int) : this(WIdentityKey(bytes, offset))

    val publicKey: ECPublicKey get() = ECPublicKey(w.publicKey)

    fun serialize(): ByteArray = w.serialize()

    override fun equals(other: Any?) = other is IdentityKey && w == other.w

    override fun hashCode() = w.hashCode()
}

class IdentityKeyPair internal constructor(internal val w: WIdentityKeyPair) {
    constructor(bytes: ByteArray) : this(WIdentityKeyPair(bytes))

    val publicKey: IdentityKey get() = IdentityKey(w.publicKey)
    val privateKey: ECPrivateKey get() = ECPrivateKey(w.privateKey)

    fun serialize(): ByteArray = w.serialize()

    companion object {
        fun generate() = IdentityKeyPair(KeyHelper.generateIdentityKeyPair())
    }
}

data class SignalProtocolAddress(val name: String, val deviceId: Int) {
    internal val w get() = WAddress(name, deviceId)

    override fun toString() = "$name.$deviceId"
}

class InvalidKeyIdException(message: String) : Exception(message)

class NoSessionException(val address: SignalProtocolAddress, message: String) : Exception(message)

class ReusedBaseKeyException : Exception("reused base key")

class SessionBuilder(store: SignalProtocolStore, address: SignalProtocolAddress) {
    private val w = WSessionBuilder(WhisperStore(store), address.w)

    fun process(bundle: PreKeyBundle) = w.process(bundle.w)
}

class SessionCipher(store: SignalProtocolStore, address: SignalProtocolAddress) {
    private val w = WSessionCipher(WhisperStore(store), address.w)

    fun encrypt(plaintext: ByteArray): CiphertextMessage = CiphertextMessage(w.encrypt(plaintext))

    /**
     * Failures come out as the served library's own exception types from
     * org.whispersystems.libsignal, not as libsignal-client's, so handlers written for
     * libsignal-client's exceptions do not catch them.
     */
    fun decrypt(message: PreKeySignalMessage): ByteArray = w.decrypt(message.w)

    fun decrypt(message: SignalMessage): ByteArray = w.decrypt(message.w)
}
