package com.selvevik.android.data

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Account-bound session. Logs in with phone + code bound to the device key, holds the
 * session tokens, refreshes the short-lived access token, and exposes the sender id
 * ("acc:<accountId>").
 */
class SessionManager(
    private val api: AuthApi,
    private val store: TokenStore,
    private val keyProvider: DeviceKeyProvider,
    private val deviceName: String
) {
    private val _tokens = MutableStateFlow<AuthTokens?>(store.load())
    val tokens: StateFlow<AuthTokens?> = _tokens.asStateFlow()

    // Serialises refresh so only one refresh is in flight at a time.
    private val refreshMutex = Mutex()

    // Background scope for best-effort server calls that must not block the caller.
    private val bgScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val isAuthenticated: Boolean get() = _tokens.value != null

    /** Sender id derived from the account id. */
    fun getSenderId(): String? = _tokens.value?.let { "acc:${it.accountId}" }

    /** Dev code returned by the server with the last code request; cleared after verify. */
    var lastDevCode: String? = null
        private set

    suspend fun requestCode(phone: String): Int {
        val (cooldown, devCode) = api.requestCode(phone)
        // Overwritten on every request, including with null.
        lastDevCode = devCode
        return cooldown
    }

    /** Verifies the code for [phone], binding/registering this account+device. */
    suspend fun verify(phone: String, code: String) {
        val publicKey = keyProvider.publicKey()
        val tokens = api.verifyCode(phone = phone, code = code, devicePublicKey = publicKey, deviceName = deviceName)
        store.save(tokens)
        // Persist before publishing: if save throws, the in-memory session stays unchanged and the
        // error reaches the caller.
        _tokens.value = tokens
        lastDevCode = null
    }

    /**
     * Local sign-out: instantly drops the local tokens/session, then revokes server-side
     * best-effort in the background (a slow/failed revoke never blocks signing out).
     */
    fun logout() {
        // Read the access token before clearing, because the background revoke still needs it
        // after the local session is gone.
        val access = _tokens.value?.accessToken
        store.clear()
        _tokens.value = null
        // The supervisor scope and runCatching keep a failed revoke from surfacing or cancelling
        // other background calls.
        if (access != null) bgScope.launch {
            runCatching { api.logout(access) }
        }
    }

    /** Returns a current access token, refreshing (rotating the refresh token) if near expiry. */
    suspend fun validAccessToken(): String? {
        val t = _tokens.value ?: return null
        // With accessExpiresAt at 10:00:00, the cached token is returned until 09:59:00, and later
        // calls refresh.
        if (System.currentTimeMillis() < t.accessExpiresAt - EXPIRY_MARGIN_MS) return t.accessToken
        return refreshLocked(t.accessToken)
    }

    /**
     * Forces a fresh access token after the current one was rejected, without requiring the
     * stored access token to look expired by local clock. [staleToken] is the token that was
     * just used: if it is still current we refresh; if another caller already refreshed past
     * it, we use the latest. Returns the new access token, or null if there is no session or
     * the refresh failed.
     */
    suspend fun forceRefresh(staleToken: String): String? = refreshLocked(staleToken)

    /**
     * Performs a single refresh with rotation. Serialised by [refreshMutex]; the first caller
     * to observe [staleToken] as current rotates tokens, later callers reuse the new token.
     */
    private suspend fun refreshLocked(staleToken: String): String? = refreshMutex.withLock {
        // The session may have been logged out while this caller waited for the lock.
        val current = _tokens.value ?: return@withLock null
        // Another caller already refreshed while we waited for the lock.
        if (current.accessToken != staleToken &&
            System.currentTimeMillis() < current.accessExpiresAt - EXPIRY_MARGIN_MS
        ) return@withLock current.accessToken
        return@withLock try {
            // Uses the refresh token of the current session, not one tied to staleToken, so a
            // caller that was queued rotates the latest tokens.
            val tokens = api.refresh(current.refreshToken)
            // Persisting is best-effort: if saving fails, keep the fresh tokens in memory so
            // the session stays alive.
            runCatching { store.save(tokens) }
                .onFailure { Log.e("rumsg", "token persist failed (in-memory only)", it) }
            // Published even when persisting failed, so later calls in this process keep the
            // rotated tokens.
            _tokens.value = tokens
            tokens.accessToken
        } catch (e: HttpStatusException) {
            // Only an auth rejection from the refresh endpoint (HTTP 401/403) ends the
            // session; other status codes keep it.
            if (e.code == 401 || e.code == 403) logout()
            null
        } catch (e: Exception) {
            // Other failures keep the session; the caller may retry later.
            null
        }
    }

    private companion object {
        // Refresh a minute before expiry.
        const val EXPIRY_MARGIN_MS = 60_000L
    }
}
