/*
 * Sets up and uses Signal protocol sessions for message payloads. Construction loads or creates
 * this device's identity key pair and registration id and builds SqlSignalStore over them.
 * ensureRegistered fills in missing pre-keys and uploads their public halves. encrypt builds a
 * session from the peer's first fetched bundle when none exists, and decrypt chooses the message
 * parser by cipher type. resetSession and safetyNumber replace or read the session and peer
 * identity held in the store.
 */
package com.selvevik.android.data

import android.content.SharedPreferences
import com.google.protobuf.ByteString
import com.selvevik.android.db.MessengerDb
import java.security.SecureRandom
import messenger.v1.E2Ee
import messenger.v1.signedPreKey
import messenger.v1.uploadPreKeysRequest
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.SessionBuilder
import org.signal.libsignal.protocol.SessionCipher
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.ecc.ECKeyPair
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.fingerprint.NumericFingerprintGenerator
import org.signal.libsignal.protocol.message.CiphertextMessage
import org.signal.libsignal.protocol.message.PreKeySignalMessage
import org.signal.libsignal.protocol.message.SignalMessage
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyBundle
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SignedPreKeyRecord

/**
 * End-to-end encryption of message payloads with the Signal protocol, one session per peer
 * account (device 1). This device's identity and pre-keys live in [messengerDb]; the public
 * halves are published through [keyApi], and a peer's bundle starts a session on first send.
 */
class E2EE(
    messengerDb: MessengerDb,
    private val keyApi: KeyApi,
    private val prefs: SharedPreferences,
) {
    private val queries = messengerDb.signalQueries

    private val identity: IdentityKeyPair
    private val store: SqlSignalStore

    init {
        val self = queries.selfGet().executeAsOneOrNull()
        // A new identity is generated only when there is no self row; otherwise the stored pair is
        // restored, so the identity stays fixed across restarts.
        identity = if (self != null) IdentityKeyPair(self.identityKeyPair) else IdentityKeyPair.generate()
        // New ids fall in 1..16380, since nextInt(16380) yields 0..16379 and one is added.
        val registrationId = self?.registrationId?.toInt() ?: (SecureRandom().nextInt(16380) + 1)
        // Persisted only on first run, using the same identity and id that the store receives.
        if (self == null) queries.selfPut(identity.serialize(), registrationId.toLong())
        store = SqlSignalStore(messengerDb, identity, registrationId)
    }

    /** Publishes this device's identity and pre-keys, creating those that are missing. */
    suspend fun ensureRegistered() {
        // Only the first stored signed pre-key is used; when none is stored, one is made under
        // SIGNED_ID.
        val signed = store.loadSignedPreKeys().firstOrNull() ?: newSignedPreKey(SIGNED_ID)
        val kyber = store.loadKyberPreKeys().firstOrNull() ?: newKyberPreKey(SIGNED_ID)
        // One-time keys are created only when none are stored. With the counter at 1, ids 1 to 20
        // are made and the counter becomes 21, so the next batch starts at 21. The counter is
        // saved before the keys.
        val oneTime = queries.preKeyAll().executeAsList().map { PreKeyRecord(it) }.ifEmpty {
            val first = prefs.getInt(NEXT_PRE_KEY, 1)
            prefs.edit().putInt(NEXT_PRE_KEY, first + PRE_KEY_BATCH).apply()
            (first until first + PRE_KEY_BATCH).map { id ->
                PreKeyRecord(id, ECKeyPair.generate()).also { store.storePreKey(id, it) }
            }
        }
        // Each call uploads the full set, including one-time keys stored by earlier calls.
        keyApi.uploadPreKeys(uploadPreKeysRequest {
            registrationId = store.getLocalRegistrationId()
            identityKey = ByteString.copyFrom(identity.publicKey.serialize())
            signedPreKey = signedPreKey {
                keyId = signed.id
                publicKey = ByteString.copyFrom(signed.keyPair.publicKey.serialize())
                signature = ByteString.copyFrom(signed.signature)
            }
            kyberPreKey = signedPreKey {
                keyId = kyber.id
                publicKey = ByteString.copyFrom(kyber.keyPair.publicKey.serialize())
                signature = ByteString.copyFrom(kyber.signature)
            }
            oneTimePreKeys += oneTime.map {
                E2Ee.PreKey.newBuilder().setKeyId(it.id).setPublicKey(ByteString.copyFrom(it.keyPair.publicKey.serialize())).build()
            }
        })
    }

    /** Seals [payload] for [addressName]; returns the ciphertext and its message type. */
    suspend fun encrypt(addressName: String, peerPhone: String, payload: ByteArray): Pair<ByteArray, Int> {
        val address = SignalProtocolAddress(addressName, DEVICE)
        // The first send to an address fetches the peer's bundle and builds the session; later
        // sends reuse the stored session.
        if (!store.containsSession(address)) startSession(address, peerPhone)
        val sealed = SessionCipher(store, address).encrypt(payload)
        // The receiving side passes this type to decrypt so it can choose the parser.
        return sealed.serialize() to sealed.type
    }

    fun decrypt(senderId: String, cipherType: Int, ciphertext: ByteArray): ByteArray {
        val cipher = SessionCipher(store, SignalProtocolAddress(senderId, DEVICE))
        // A prekey message can set up the session on this side; any other type is parsed as a
        // SignalMessage and needs an existing session.
        return if (cipherType == CiphertextMessage.PREKEY_TYPE) {
            cipher.decrypt(PreKeySignalMessage(ciphertext))
        } else {
            cipher.decrypt(SignalMessage(ciphertext))
        }
    }

    /** Drops the session with [addressName] and starts a new one from a fresh bundle. */
    suspend fun resetSession(addressName: String, peerPhone: String): Boolean {
        // Sessions are removed first, so a failed fetch leaves no session and the next encrypt
        // tries again; the result only reports whether a new session was built.
        store.deleteAllSessions(addressName)
        return runCatching { startSession(SignalProtocolAddress(addressName, DEVICE), peerPhone) }.isSuccess
    }

    /** The numeric safety number of this identity and the peer's, or null before any session. */
    fun safetyNumber(localName: String, remoteAddressName: String, remoteName: String): String? {
        // Null when the store holds no identity for the peer's address.
        val remote: IdentityKey = store.getIdentity(SignalProtocolAddress(remoteAddressName, DEVICE)) ?: return null
        // A version-1 fingerprint over each side's name bytes and identity key.
        return NumericFingerprintGenerator(FINGERPRINT_ITERATIONS)
            .createFor(1, localName.toByteArray(), identity.publicKey, remoteName.toByteArray(), remote)
            .displayableFingerprint.displayText
    }

    private suspend fun startSession(address: SignalProtocolAddress, peerPhone: String) {
        // Only the first bundle returned is used; getting none makes startSession throw.
        val b: E2Ee.PreKeyBundle = keyApi.bundles(peerPhone).firstOrNull()
            ?: error("peer has no published keys")
        // Without a one-time pre-key, the bundle is given id -1 and a null key.
        val oneTime = b.oneTimePreKey.takeIf { b.hasOneTimePreKey() }
        SessionBuilder(store, address).process(
            PreKeyBundle(
                b.registrationId, DEVICE,
                oneTime?.keyId ?: -1, oneTime?.let { ECPublicKey(it.publicKey.toByteArray()) },
                b.signedPreKey.keyId, ECPublicKey(b.signedPreKey.publicKey.toByteArray()),
                b.signedPreKey.signature.toByteArray(),
                IdentityKey(b.identityKey.toByteArray(), 0),
            ),
        )
    }

    private fun newSignedPreKey(id: Int): SignedPreKeyRecord {
        val (pair, signature) = signedKeyPair()
        return SignedPreKeyRecord(id, System.currentTimeMillis(), pair, signature).also { store.storeSignedPreKey(id, it) }
    }

    private fun newKyberPreKey(id: Int): KyberPreKeyRecord {
        val (pair, signature) = signedKeyPair()
        return KyberPreKeyRecord(id, System.currentTimeMillis(), pair, signature).also { store.storeKyberPreKey(id, it) }
    }

    private fun signedKeyPair(): Pair<ECKeyPair, ByteArray> {
        val pair = ECKeyPair.generate()
        // The identity's private key signs the serialized public key, so peers can check it
        // against the published identity key.
        return pair to identity.privateKey.calculateSignature(pair.publicKey.serialize())
    }

    private companion object {
        const val DEVICE = 1
        const val SIGNED_ID = 1
        const val PRE_KEY_BATCH = 20
        /**
         * Preferences key holding the first id for the next one-time pre-key batch.
         */
        const val NEXT_PRE_KEY = "next_pre_key_id"
        const val FINGERPRINT_ITERATIONS = 5200
    }
}
