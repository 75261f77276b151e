/*
 * Also delegates to session.validAccessToken, so it behaves like currentAccessToken.
 */
package com.selvevik.android

internal suspend fun initialAccessToken(): String? =
    AppCore.session.validAccessToken()
