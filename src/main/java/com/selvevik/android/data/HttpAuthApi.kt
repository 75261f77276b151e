/*
 * Sends phone-code authentication requests to a server as protobuf bodies over HTTP POST and
 * decodes the protobuf replies. Each suspend method builds its request message, serializes it and
 * hands the bytes to the shared private post helper on the IO dispatcher. It then parses the
 * returned bytes with the matching response parser. Logout skips that helper and sends a bodyless
 * POST carrying a bearer token.
 */
package com.selvevik.android.data

import android.util.Log
import com.google.protobuf.ByteString
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import messenger.v1.Auth
import messenger.v1.refreshRequest
import messenger.v1.requestCodeRequest
import messenger.v1.verifyCodeRequest

/**
 * [AuthApi] over plain HTTP POSTs of protobuf-encoded messages to `$baseUrl/api/v1/auth/...`.
 *
 * `requestCode` -> `Pair(resendAfterSeconds, devCode?)`, with an empty dev code mapped to null.
 * `verifyCode`/`refresh` map the returned tokens to [AuthTokens]; `logout` is best-effort and
 * swallows network failures and non-2xx responses.
 */
class HttpAuthApi(private val baseUrl: String) : AuthApi {
    override suspend fun requestCode(phone: String): Pair<Int, String?> = withContext(Dispatchers.IO) {
        val out = requestCodeRequest { this.phone = phone }.toByteArray()
        val resp = Auth.RequestCodeResponse.parseFrom(post("/api/v1/auth/request_code", out))
        resp.resendAfterSeconds to resp.devCode.takeIf { it.isNotEmpty() }
    }

    override suspend fun verifyCode(
        phone: String,
        code: String,
        devicePublicKey: ByteArray,
        deviceName: String,
    ): AuthTokens = withContext(Dispatchers.IO) {
        val out = verifyCodeRequest {
            this.phone = phone
            this.code = code
            // copyFrom copies the array into an immutable ByteString, so later changes to the
            // caller's array do not alter the message.
            this.devicePublicKey = ByteString.copyFrom(devicePublicKey)
            this.deviceName = deviceName
        }.toByteArray()
        val resp = Auth.VerifyCodeResponse.parseFrom(post("/api/v1/auth/verify_code", out))
        resp.tokens.toModel()
    }

    override suspend fun refresh(refreshToken: String): AuthTokens = withContext(Dispatchers.IO) {
        val out = refreshRequest { this.refreshToken = refreshToken }.toByteArray()
        val resp = Auth.RefreshResponse.parseFrom(post("/api/v1/auth/refresh", out))
        resp.tokens.toModel()
    }

    override suspend fun logout(accessToken: String) {
        // Best-effort: failures and the returned payload are ignored.
        withContext(Dispatchers.IO) {
            runCatching {
                val conn = (URL("$baseUrl/api/v1/auth/logout").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 15_000
                    readTimeout = 15_000
                    setRequestProperty("Authorization", "Bearer $accessToken")
                }
                // For error statuses inputStream throws, so the body is read from errorStream
                // instead; in both branches the bytes are read only to consume the response and
                // are then discarded.
                if (conn.responseCode !in 200..299) conn.errorStream?.use { it.readBytes() } else conn.inputStream?.use { it.readBytes() }
            }
        }
    }

    /**
     * Other failures, such as IOException from the connection, also reach the caller, because the
     * catch below rethrows everything.
     */
    @Throws(HttpStatusException::class, MalformedURLException::class, ProtocolException::class)
    private fun post(path: String, payload: ByteArray): ByteArray {
        val url = "$baseUrl$path"
        return try {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                // Without doOutput, asking for outputStream throws ProtocolException.
                doOutput = true
                connectTimeout = 15_000
                readTimeout = 15_000
                setRequestProperty("Content-Type", "application/x-protobuf")
            }
            conn.outputStream.use { it.write(payload) }
            val code = conn.responseCode
            // Only exactly 200 counts as success, unlike logout's 200..299 range; a 204, for
            // example, throws HttpStatusException(204).
            if (code != 200) {
                conn.errorStream?.use { it.readBytes() } // drain the error body before failing
                throw HttpStatusException(code)
            }
            conn.inputStream.use { it.readBytes() }
        } catch (e: Exception) {
            Log.e("rumsg", "auth POST $url failed: ${e.javaClass.simpleName}: ${e.message}", e)
            throw e
        }
    }
}
