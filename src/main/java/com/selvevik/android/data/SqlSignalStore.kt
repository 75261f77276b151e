/*
 * Implements libsignal's protocol store by saving identity keys, one-time, signed and Kyber
 * prekeys, sessions and sender keys as serialized byte blobs through generated SQL queries. Rows
 * are keyed by address name and by device id widened to Long. The local identity key pair and
 * registration id are held in memory from the constructor and are never written here. Loads
 * rebuild records from their bytes. Missing prekeys and batched sessions raise libsignal
 * exceptions, while missing identities, single sessions and sender keys return null. Checking and
 * recording a Kyber base key happen together in one transaction.
 */
package com.selvevik.android.data

import com.selvevik.android.db.MessengerDb
import com.selvevik.android.db.SignalQueries
import java.util.UUID
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.InvalidKeyIdException
import org.signal.libsignal.protocol.NoSessionException
import org.signal.libsignal.protocol.ReusedBaseKeyException
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord
import org.signal.libsignal.protocol.state.IdentityKeyStore
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SessionRecord
import org.signal.libsignal.protocol.state.SignalProtocolStore
import org.signal.libsignal.protocol.state.SignedPreKeyRecord

class SqlSignalStore(
    private val db: MessengerDb,
    private val identityKeyPair: IdentityKeyPair,
    private val registrationId: Int,
) : SignalProtocolStore {

    private val queries: SignalQueries = db.signalQueries

    override fun getIdentityKeyPair(): IdentityKeyPair = identityKeyPair

    override fun getLocalRegistrationId(): Int = registrationId

    /**
     * The previous key is read before the put so the change can be reported. The put runs in every
     * case, even when the key is unchanged. For example, a first save returns NEW_OR_UNCHANGED,
     * and a later save with a different key returns REPLACED_EXISTING.
     */
    override fun saveIdentity(address: SignalProtocolAddress, identityKey: IdentityKey): IdentityKeyStore.IdentityChange {
        val existing = getIdentity(address)
        queries.identityPut(address.name, address.deviceId.toLong(), identityKey.serialize())
        return when {
            existing == null -> IdentityKeyStore.IdentityChange.NEW_OR_UNCHANGED
            identityKey != existing -> IdentityKeyStore.IdentityChange.REPLACED_EXISTING
            else -> IdentityKeyStore.IdentityChange.NEW_OR_UNCHANGED
        }
    }

    /**
     * The stored bytes are parsed from offset 0 as a whole serialized identity key. Returns null
     * when no row exists for this name and device.
     */
    override fun getIdentity(address: SignalProtocolAddress): IdentityKey? =
        queries.identityGet(address.name, address.deviceId.toLong())
            .executeAsOneOrNull()
            ?.let { IdentityKey(it, 0) }

    /**
     * An unknown id throws InvalidKeyIdException instead of returning null, so callers cannot go
     * on without a record.
     */
    override fun loadPreKey(preKeyId: Int): PreKeyRecord {
        val bytes = queries.preKeyGet(preKeyId.toLong()).executeAsOneOrNull()
            ?: throw InvalidKeyIdException("No such PreKeyRecord! $preKeyId")
        return PreKeyRecord(bytes)
    }

    override fun storePreKey(preKeyId: Int, record: PreKeyRecord) {
        queries.preKeyPut(preKeyId.toLong(), record.serialize())
    }

    /**
     * The contains queries return a row count, and any count above zero means the key is present.
     */
    override fun containsPreKey(preKeyId: Int): Boolean =
        queries.preKeyContains(preKeyId.toLong()).executeAsOne() > 0L

    override fun removePreKey(preKeyId: Int) {
        queries.preKeyDelete(preKeyId.toLong())
    }

    override fun loadSignedPreKey(signedPreKeyId: Int): SignedPreKeyRecord {
        val bytes = queries.signedGet(signedPreKeyId.toLong()).executeAsOneOrNull()
            ?: throw InvalidKeyIdException("No such SignedPreKeyRecord! $signedPreKeyId")
        return SignedPreKeyRecord(bytes)
    }

    override fun loadSignedPreKeys(): List<SignedPreKeyRecord> =
        queries.signedAll().executeAsList().map { SignedPreKeyRecord(it) }

    override fun storeSignedPreKey(signedPreKeyId: Int, record: SignedPreKeyRecord) {
        queries.signedPut(signedPreKeyId.toLong(), record.serialize())
    }

    override fun containsSignedPreKey(signedPreKeyId: Int): Boolean =
        queries.signedContains(signedPreKeyId.toLong()).executeAsOne() > 0L

    override fun removeSignedPreKey(signedPreKeyId: Int) {
        queries.signedDelete(signedPreKeyId.toLong())
    }

    override fun loadKyberPreKey(kyberPreKeyId: Int): KyberPreKeyRecord {
        val bytes = queries.kyberGet(kyberPreKeyId.toLong()).executeAsOneOrNull()
            ?: throw InvalidKeyIdException("No such KyberPreKeyRecord! $kyberPreKeyId")
        return KyberPreKeyRecord(bytes)
    }

    override fun loadKyberPreKeys(): List<KyberPreKeyRecord> =
        queries.kyberAll().executeAsList().map { KyberPreKeyRecord(it) }

    override fun storeKyberPreKey(kyberPreKeyId: Int, record: KyberPreKeyRecord) {
        queries.kyberPut(kyberPreKeyId.toLong(), record.serialize())
    }

    override fun containsKyberPreKey(kyberPreKeyId: Int): Boolean =
        queries.kyberContains(kyberPreKeyId.toLong()).executeAsOne() > 0L

    /**
     * The seen check, the base-key insert and the used mark run in one transaction, so they happen
     * as one unit. If the triple was already recorded, ReusedBaseKeyException is thrown inside the
     * block. That rolls the transaction back and leaves the record unmarked.
     */
    override fun markKyberPreKeyUsed(kyberPreKeyId: Int, signedPreKeyId: Int, baseKey: ECPublicKey) {
        val baseKeyBytes = baseKey.serialize()
        queries.transaction {
            val seen = queries.kyberBaseSeen(kyberPreKeyId.toLong(), signedPreKeyId.toLong(), baseKeyBytes)
                .executeAsOne() > 0L
            if (seen) throw ReusedBaseKeyException()
            queries.kyberBaseAdd(kyberPreKeyId.toLong(), signedPreKeyId.toLong(), baseKeyBytes)
            queries.kyberMarkUsed(kyberPreKeyId.toLong())
        }
    }

    override fun loadSession(address: SignalProtocolAddress): SessionRecord? =
        queries.sessionGet(address.name, address.deviceId.toLong())
            .executeAsOneOrNull()
            ?.let { SessionRecord(it) }

    /**
     * Unlike loadSession, this fails the whole call with NoSessionException at the first address
     * that has no session. The results keep the order of the input addresses.
     */
    override fun loadExistingSessions(addresses: List<SignalProtocolAddress>): List<SessionRecord> =
        addresses.map { address ->
            val bytes = queries.sessionGet(address.name, address.deviceId.toLong()).executeAsOneOrNull()
                ?: throw NoSessionException(address, "no session for $address")
            SessionRecord(bytes)
        }

    /**
     * Device ids are stored as Long and narrowed back to Int here.
     */
    override fun getSubDeviceSessions(name: String): List<Int> =
        queries.sessionSubDevices(name).executeAsList().map { it.toInt() }

    override fun storeSession(address: SignalProtocolAddress, record: SessionRecord) {
        queries.sessionPut(address.name, address.deviceId.toLong(), record.serialize())
    }

    override fun containsSession(address: SignalProtocolAddress): Boolean =
        queries.sessionContains(address.name, address.deviceId.toLong()).executeAsOne() > 0L

    override fun deleteSession(address: SignalProtocolAddress) {
        queries.sessionDelete(address.name, address.deviceId.toLong())
    }

    override fun deleteAllSessions(name: String) {
        queries.sessionDeleteAllByName(name)
    }

    /**
     * Trusts on first use: an address with no stored key is trusted, and a known one only if its
     * key is equal. The direction is ignored. Nothing is saved here, so the key is pinned only
     * once saveIdentity runs.
     */
    override fun isTrustedIdentity(address: SignalProtocolAddress, identityKey: IdentityKey, direction: IdentityKeyStore.Direction): Boolean {
        val existing = getIdentity(address)
        return existing == null || existing == identityKey
    }

    /**
     * The distribution id is stored in its string form. loadSenderKey builds the same string, so
     * the two lookups match.
     */
    override fun storeSenderKey(sender: SignalProtocolAddress, distributionId: UUID, record: SenderKeyRecord) {
        queries.senderKeyPut(sender.name, sender.deviceId.toLong(), distributionId.toString(), record.serialize())
    }

    override fun loadSenderKey(sender: SignalProtocolAddress, distributionId: UUID): SenderKeyRecord? =
        queries.senderKeyGet(sender.name, sender.deviceId.toLong(), distributionId.toString())
            .executeAsOneOrNull()
            ?.let { SenderKeyRecord(it) }
}
