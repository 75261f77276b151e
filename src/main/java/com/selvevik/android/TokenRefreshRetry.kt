/*
 * Forces a session token refresh given the failing token, returning its nullable result.
 */
package com.selvevik.android

internal class TokenRefreshRetry {
    suspend operator fun invoke(failing: String): String? = AppCore.session.forceRefresh(failing)
}
