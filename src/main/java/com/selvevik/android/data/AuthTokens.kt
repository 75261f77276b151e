package com.selvevik.android.data

/** Tokens issued on successful verify/refresh. */
data class AuthTokens(
    val accessToken: String,
    val refreshToken: String,
    val accountId: String,
    val deviceId: String,
    val accessExpiresAt: Long,
)
