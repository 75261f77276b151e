/*
 * Returns the encoded public key of an EC key pair kept in the Android Keystore under alias. The
 * pair is created on first use, so later calls and restarts find the same entry.
 */
package com.selvevik.android.data

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore

/** The device key: an EC key pair kept in the Android Keystore; its public half identifies the device. */
class AndroidKeystoreKeyProvider(private val alias: String = "messenger-device-key") : DeviceKeyProvider {
    override fun publicKey(): ByteArray {
        // The AndroidKeyStore must be loaded with null before entries can be read.
        val ks = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        ks.getCertificate(alias)?.let { return it.publicKey.encoded }
        val gen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE)
        // The spec allows this key only to sign, with SHA-256 digests.
        gen.initialize(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build(),
        )
        return gen.generateKeyPair().public.encoded
    }

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
    }
}
