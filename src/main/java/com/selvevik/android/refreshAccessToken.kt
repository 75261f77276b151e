/*
 * Forces a session refresh with the given token; the result may be null.
 */
package com.selvevik.android

internal suspend fun refreshAccessToken(token: String): String? =
    AppCore.session.forceRefresh(token)
