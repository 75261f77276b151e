// Stand-in for libsignal-client's safety numbers (see stubs/libsignal/.../Protocol.kt).
package org.signal.libsignal.protocol.fingerprint

import org.signal.libsignal.protocol.IdentityKey
import org.whispersystems.libsignal.fingerprint.Fingerprint
import org.whispersystems.libsignal.fingerprint.NumericFingerprintGenerator as WGenerator

/**
 * Returns the served library's Fingerprint type, not libsignal-client's.
 */
class NumericFingerprintGenerator(iterations: Int) {
    private val w = WGenerator(iterations)

    fun createFor(version: Int, localId: ByteArray, localKey: IdentityKey, remoteId: ByteArray, remoteKey: IdentityKey): Fingerprint =
        w.createFor(version, localId, localKey.w, remoteId, remoteKey.w)
}
