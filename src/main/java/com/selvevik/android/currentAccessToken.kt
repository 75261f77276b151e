/*
 * Asks the session for a valid access token; the result may be null.
 */
package com.selvevik.android

internal suspend fun currentAccessToken(): String? =
    AppCore.session.validAccessToken()
