/*
 * Contract for loading, saving and clearing persisted authentication tokens.
 */
package com.selvevik.android.data

interface TokenStore {
    fun load(): AuthTokens?
    fun save(tokens: AuthTokens)
    fun clear()
}
