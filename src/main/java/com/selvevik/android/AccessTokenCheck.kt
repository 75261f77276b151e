/*
 * Returns the session's current valid access token from AppCore, or null.
 */
package com.selvevik.android

internal class AccessTokenCheck {
    suspend operator fun invoke(): String? = AppCore.session.validAccessToken()
}
