/*
 * Holds at most one AuthTokens in a field, and @Synchronized on every method keeps load, save and
 * clear consistent across threads.
 */
package com.selvevik.android.data

/** Keeps tokens in memory only. */
class InMemoryTokenStore : TokenStore {
    private var tokens: AuthTokens? = null
    @Synchronized override fun load(): AuthTokens? = tokens
    @Synchronized override fun save(tokens: AuthTokens) {
        this.tokens = tokens
    }

    @Synchronized override fun clear() {
        tokens = null
    }
}
