/*
 * Makes the same session call as currentAccessToken, so it may also yield null.
 */
package com.selvevik.android

internal suspend fun freshAccessToken(): String? =
    AppCore.session.validAccessToken()
