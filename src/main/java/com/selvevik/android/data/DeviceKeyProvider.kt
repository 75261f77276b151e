package com.selvevik.android.data

/** Источник публичного ключа устройства. */
interface DeviceKeyProvider {
    /**
     * Returns the device public key as raw bytes; the encoding depends on the implementation.
     */
    fun publicKey(): ByteArray
}
