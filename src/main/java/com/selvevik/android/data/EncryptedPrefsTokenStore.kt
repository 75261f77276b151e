/*
 * Persists AuthTokens as one tab-joined string of five fields under a single key in an encrypted
 * preferences file. save writes that string, load splits it back into tokens, and clear removes
 * it.
 */
package com.selvevik.android.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Хранение токенов в EncryptedSharedPreferences, ключ в Android Keystore. */
class EncryptedPrefsTokenStore(context: Context) : TokenStore {
    /**
     * Built in the constructor, so a keystore or file failure shows up when the store is created.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "messenger-auth",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /**
     * runCatching turns a read or decryption exception into null.
     */
    override fun load(): AuthTokens? = runCatching {
        val raw = prefs.getString(KEY, null) ?: return null
        val parts = raw.split("\t")
        // A stored value that does not split into exactly five fields counts as absent; a
        // non-numeric expiry becomes 0.
        if (parts.size != 5) return null
        AuthTokens(
            accessToken = parts[0],
            refreshToken = parts[1],
            accountId = parts[2],
            deviceId = parts[3],
            accessExpiresAt = parts[4].toLongOrNull() ?: 0,
        )
    }.getOrNull()

    override fun save(tokens: AuthTokens) {
        // The field order must match the indices that load reads.
        val raw = listOf(
            tokens.accessToken, tokens.refreshToken, tokens.accountId,
            tokens.deviceId, tokens.accessExpiresAt.toString(),
        ).joinToString("\t")
        // Синхронная запись через commit().
        prefs.edit().putString(KEY, raw).commit()
    }

    override fun clear() {
        prefs.edit().remove(KEY).commit()
    }

    private companion object {
        const val KEY = "tokens"
    }
}
