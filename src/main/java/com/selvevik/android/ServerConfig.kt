/*
 * Reads and writes the server base URL in private shared preferences, falling back to a fixed
 * default when none is stored.
 */
package com.selvevik.android

import android.content.Context

object ServerConfig {
    private const val PREFS = "messenger-config"
    private const val KEY = "server_url"
    private const val DEFAULT = "https://chat-server.example"

    fun get(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, DEFAULT) ?: DEFAULT

    fun set(context: Context, url: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, url.trim().removeSuffix("/"))
            .apply()
    }
}
