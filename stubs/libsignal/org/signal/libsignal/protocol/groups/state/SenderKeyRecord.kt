// Stand-in for libsignal-client's sender-key record (see stubs/libsignal/.../Protocol.kt).
package org.signal.libsignal.protocol.groups.state

import org.whispersystems.libsignal.groups.state.SenderKeyRecord as WRecord

class SenderKeyRecord(bytes: ByteArray) {
    private val w = WRecord(bytes)

    fun serialize(): ByteArray = w.serialize()
}
