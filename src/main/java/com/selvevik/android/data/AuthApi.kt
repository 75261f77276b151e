/*
 * Declares the auth calls for requesting a code, verifying it, refreshing and logging out, and
 * maps the protobuf token message to the app's AuthTokens model.
 */
package com.selvevik.android.data

import messenger.v1.Auth

/**
 * Abstraction over the Auth service.
 */
interface AuthApi {
    suspend fun requestCode(phone: String): Pair<Int, String?>

    suspend fun verifyCode(
        phone: String,
        code: String,
        devicePublicKey: ByteArray,
        deviceName: String,
    ): AuthTokens

    suspend fun refresh(refreshToken: String): AuthTokens

    suspend fun logout(accessToken: String)
}

/**
 * Copies all five token fields across unchanged, keeping accessExpiresAt as a Long.
 */
fun Auth.AuthTokens.toModel(): AuthTokens = AuthTokens(
    accessToken = accessToken,
    refreshToken = refreshToken,
    accountId = accountId,
    deviceId = deviceId,
    accessExpiresAt = accessExpiresAt,
)
