@file:JvmName("AuthApiKt")

package com.selvevik.android.data

import messenger.v1.Auth

/**
 * Copies proto fields one to one; accessExpiresAt keeps the proto's unit.
 */
fun Auth.AuthTokens.toModel(): AuthTokens = AuthTokens(
    accessToken = accessToken,
    refreshToken = refreshToken,
    accountId = accountId,
    deviceId = deviceId,
    accessExpiresAt = accessExpiresAt,
)
