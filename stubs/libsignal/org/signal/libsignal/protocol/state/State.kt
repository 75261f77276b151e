// Stand-in for libsignal-client's key and session records and its store interfaces (see
// stubs/libsignal/.../Protocol.kt). WhisperStore lets the served library work on such a store.
package org.signal.libsignal.protocol.state

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.UUID
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.InvalidKeyIdException
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.ecc.ECKeyPair
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.ecc.ECKeyPair as WKeyPair
import org.whispersystems.libsignal.IdentityKey as WIdentityKey
import org.whispersystems.libsignal.IdentityKeyPair as WIdentityKeyPair
import org.whispersystems.libsignal.InvalidKeyIdException as WInvalidKeyIdException
import org.whispersystems.libsignal.SignalProtocolAddress as WAddress
import org.whispersystems.libsignal.state.IdentityKeyStore as WIdentityKeyStore
import org.whispersystems.libsignal.state.PreKeyBundle as WPreKeyBundle
import org.whispersystems.libsignal.state.PreKeyRecord as WPreKeyRecord
import org.whispersystems.libsignal.state.SessionRecord as WSessionRecord
import org.whispersystems.libsignal.state.SignalProtocolStore as WStore
import org.whispersystems.libsignal.state.SignedPreKeyRecord as WSignedPreKeyRecord

/**
 * Records wrap the served library's records, while the store interfaces keep libsignal-client's
 * shape; WhisperStore turns the served library's store calls into calls on such a store, mapping
 * addresses, identities, records and the missing-key error across.
 */
interface IdentityKeyStore {
    enum class IdentityChange { NEW_OR_UNCHANGED, REPLACED_EXISTING }
    enum class Direction { SENDING, RECEIVING }

    fun getIdentityKeyPair(): IdentityKeyPair
    fun getLocalRegistrationId(): Int
    fun saveIdentity(address: SignalProtocolAddress, identityKey: IdentityKey): IdentityChange
    fun getIdentity(address: SignalProtocolAddress): IdentityKey?
    fun isTrustedIdentity(address: SignalProtocolAddress, identityKey: IdentityKey, direction: Direction): Boolean
}

interface SignalProtocolStore : IdentityKeyStore {
    fun loadPreKey(preKeyId: Int): PreKeyRecord
    fun storePreKey(preKeyId: Int, record: PreKeyRecord)
    fun containsPreKey(preKeyId: Int): Boolean
    fun removePreKey(preKeyId: Int)
    fun loadSignedPreKey(signedPreKeyId: Int): SignedPreKeyRecord
    fun loadSignedPreKeys(): List<SignedPreKeyRecord>
    fun storeSignedPreKey(signedPreKeyId: Int, record: SignedPreKeyRecord)
    fun containsSignedPreKey(signedPreKeyId: Int): Boolean
    fun removeSignedPreKey(signedPreKeyId: Int)
    /**
     * WhisperStore forwards none of the Kyber, sender-key or loadExistingSessions members, so an
     * app store's versions of them are never reached through these session classes, whereas
     * libsignal-client calls markKyberPreKeyUsed while building a session.
     */
    fun loadKyberPreKey(kyberPreKeyId: Int): KyberPreKeyRecord
    fun loadKyberPreKeys(): List<KyberPreKeyRecord>
    fun storeKyberPreKey(kyberPreKeyId: Int, record: KyberPreKeyRecord)
    fun containsKyberPreKey(kyberPreKeyId: Int): Boolean
    fun markKyberPreKeyUsed(kyberPreKeyId: Int, signedPreKeyId: Int, baseKey: ECPublicKey)
    fun loadSession(address: SignalProtocolAddress): SessionRecord?
    fun loadExistingSessions(addresses: List<SignalProtocolAddress>): List<SessionRecord>
    fun getSubDeviceSessions(name: String): List<Int>
    fun storeSession(address: SignalProtocolAddress, record: SessionRecord)
    fun containsSession(address: SignalProtocolAddress): Boolean
    fun deleteSession(address: SignalProtocolAddress)
    fun deleteAllSessions(name: String)
    fun storeSenderKey(sender: SignalProtocolAddress, distributionId: UUID, record: SenderKeyRecord)
    fun loadSenderKey(sender: SignalProtocolAddress, distributionId: UUID): SenderKeyRecord?
}

class PreKeyRecord internal constructor(internal val w: WPreKeyRecord) {
    constructor(bytes: ByteArray) : this(WPreKeyRecord(bytes))
    constructor(id: Int, keyPair: ECKeyPair) : this(WPreKeyRecord(id, keyPair.w))

    val id: Int get() = w.id
    val keyPair: ECKeyPair get() = ECKeyPair(w.keyPair)

    fun serialize(): ByteArray = w.serialize()
}

class SignedPreKeyRecord internal constructor(internal val w: WSignedPreKeyRecord) {
    constructor(bytes: ByteArray) : this(WSignedPreKeyRecord(bytes))
    constructor(id: Int, timestamp: Long, keyPair: ECKeyPair, signature: ByteArray) :
        this(WSignedPreKeyRecord(id, timestamp, keyPair.w, signature))

    val id: Int get() = w.id
    val keyPair: ECKeyPair get() = ECKeyPair(w.keyPair)
    val signature: ByteArray get() = w.signature

    fun serialize(): ByteArray = w.serialize()
}

/** Plain stand-in for a Kyber (post-quantum) pre-key: an EC pair in its place, kept and published, never mixed into a session. */
class KyberPreKeyRecord(val id: Int, val timestamp: Long, val keyPair: ECKeyPair, val signature: ByteArray) {
    /**
     * Writes id and timestamp, then the public key, private key and signature, each prefixed with
     * its length; this layout is the stub's own, so bytes saved here do not load in
     * libsignal-client's KyberPreKeyRecord, nor the reverse.
     */
    fun serialize(): ByteArray = ByteArrayOutputStream().also { bytes ->
        DataOutputStream(bytes).apply {
            writeInt(id); writeLong(timestamp)
            for (part in listOf(keyPair.publicKey.serialize(), keyPair.privateKey.w.serialize(), signature)) {
                writeInt(part.size); write(part)
            }
        }
    }.toByteArray()

    companion object {
        operator fun invoke(bytes: ByteArray): KyberPreKeyRecord = DataInputStream(ByteArrayInputStream(bytes)).run {
            val id = readInt()
            val timestamp = readLong()
            val (pub, priv, sig) = List(3) { ByteArray(readInt()).also { readFully(it) } }
            KyberPreKeyRecord(id, timestamp, ECKeyPair(WKeyPair(Curve.decodePoint(pub, 0), Curve.decodePrivatePoint(priv))), sig)
        }
    }
}

class SessionRecord internal constructor(internal val w: WSessionRecord) {
    constructor(bytes: ByteArray) : this(WSessionRecord(bytes))

    fun serialize(): ByteArray = w.serialize()
}

class PreKeyBundle(
    registrationId: Int, deviceId: Int, preKeyId: Int, preKey: ECPublicKey?,
    signedPreKeyId: Int, signedPreKey: ECPublicKey, signedPreKeySignature: ByteArray, identityKey: IdentityKey,
) {
    internal val w = WPreKeyBundle(
        registrationId, deviceId, preKeyId, preKey?.w, signedPreKeyId, signedPreKey.w, signedPreKeySignature, identityKey.w,
    )
}

/** The served library's store interface over a [SignalProtocolStore]. */
internal class WhisperStore(private val s: SignalProtocolStore) : WStore {
    private fun WAddress.own() = SignalProtocolAddress(name, deviceId)

    override fun getIdentityKeyPair(): WIdentityKeyPair = s.getIdentityKeyPair().w
    override fun getLocalRegistrationId() = s.getLocalRegistrationId()
    override fun saveIdentity(address: WAddress, key: WIdentityKey) =
        s.saveIdentity(address.own(), IdentityKey(key)) == IdentityKeyStore.IdentityChange.REPLACED_EXISTING
    override fun isTrustedIdentity(address: WAddress, key: WIdentityKey, direction: WIdentityKeyStore.Direction) =
        s.isTrustedIdentity(address.own(), IdentityKey(key), IdentityKeyStore.Direction.valueOf(direction.name))
    override fun getIdentity(address: WAddress): WIdentityKey? = s.getIdentity(address.own())?.w

    override fun loadPreKey(id: Int): WPreKeyRecord = try {
        s.loadPreKey(id).w
    } catch (e: InvalidKeyIdException) {
        throw WInvalidKeyIdException(e.message)
    }
    override fun storePreKey(id: Int, record: WPreKeyRecord) = s.storePreKey(id, PreKeyRecord(record))
    override fun containsPreKey(id: Int) = s.containsPreKey(id)
    override fun removePreKey(id: Int) = s.removePreKey(id)

    override fun loadSignedPreKey(id: Int): WSignedPreKeyRecord = try {
        s.loadSignedPreKey(id).w
    } catch (e: InvalidKeyIdException) {
        throw WInvalidKeyIdException(e.message)
    }
    override fun loadSignedPreKeys(): List<WSignedPreKeyRecord> = s.loadSignedPreKeys().map { it.w }
    override fun storeSignedPreKey(id: Int, record: WSignedPreKeyRecord) = s.storeSignedPreKey(id, SignedPreKeyRecord(record))
    override fun containsSignedPreKey(id: Int) = s.containsSignedPreKey(id)
    override fun removeSignedPreKey(id: Int) = s.removeSignedPreKey(id)

    override fun loadSession(address: WAddress): WSessionRecord = s.loadSession(address.own())?.w ?: WSessionRecord()
    override fun getSubDeviceSessions(name: String): List<Int> = s.getSubDeviceSessions(name)
    override fun storeSession(address: WAddress, record: WSessionRecord) = s.storeSession(address.own(), SessionRecord(record))
    override fun containsSession(address: WAddress) = s.containsSession(address.own())
    override fun deleteSession(address: WAddress) = s.deleteSession(address.own())
    override fun deleteAllSessions(name: String) = s.deleteAllSessions(name)
}
