// Stand-in for libsignal-client's wire messages (see stubs/libsignal/.../Protocol.kt).
package org.signal.libsignal.protocol.message

import org.whispersystems.libsignal.protocol.CiphertextMessage as WCiphertext
import org.whispersystems.libsignal.protocol.PreKeySignalMessage as WPreKeyMessage
import org.whispersystems.libsignal.protocol.SignalMessage as WMessage

/**
 * CiphertextMessage is a class here but an interface in libsignal-client, and the two message
 * classes below only parse bytes and expose none of their fields.
 */
class CiphertextMessage internal constructor(private val w: WCiphertext) {
    val type: Int get() = w.type

    fun serialize(): ByteArray = w.serialize()

    companion object {
        const val WHISPER_TYPE = WCiphertext.WHISPER_TYPE
        const val PREKEY_TYPE = WCiphertext.PREKEY_TYPE
    }
}

class PreKeySignalMessage(bytes: ByteArray) {
    internal val w = WPreKeyMessage(bytes)
}

class SignalMessage(bytes: ByteArray) {
    internal val w = WMessage(bytes)
}
