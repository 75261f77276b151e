/*
 * Passes the failing token to the session's forced refresh and returns the nullable token.
 */
package com.selvevik.android

internal class TokenRefresher {
    suspend operator fun invoke(failing: String): String? = AppCore.session.forceRefresh(failing)
}
