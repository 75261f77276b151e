package com.selvevik.android.data

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import messenger.v1.Media
import messenger.v1.getDownloadUrlRequest
import messenger.v1.getUploadUrlRequest

/** Encrypted media blobs: the server hands out an upload or download URL, the bytes go there directly. */
class MediaApi(
    baseUrl: String,
    accessToken: suspend () -> String?,
    refreshAfter: suspend (rejected: String?) -> String?,
) {
    private val http = HttpChatApi(baseUrl, accessToken, refreshAfter)

    /** Uploads [blob] and returns its object key; [onProgress] runs from 0 to 1. */
    suspend fun upload(blob: ByteArray, onProgress: (Float) -> Unit = {}): String {
        val target = Media.GetUploadUrlResponse.parseFrom(
            http.request("POST", "/api/v1/media/upload_url", getUploadUrlRequest {}.toByteArray()))
        withContext(Dispatchers.IO) {
            val conn = open(target.uploadUrl, "PUT").apply {
                doOutput = true
                setFixedLengthStreamingMode(blob.size)
                setRequestProperty("Content-Type", "application/octet-stream")
            }
            conn.outputStream.use { out ->
                var sent = 0
                while (sent < blob.size) {
                    val n = minOf(CHUNK, blob.size - sent)
                    out.write(blob, sent, n)
                    sent += n
                    onProgress(sent.toFloat() / blob.size)
                }
            }
            val code = conn.responseCode
            if (code !in 200..299) throw HttpStatusException(code)
        }
        return target.objectKey
    }

    /** Downloads the encrypted blob stored under [objectKey]; [blobSize] scales [onProgress]. */
    suspend fun download(objectKey: String, blobSize: Long, onProgress: (Float) -> Unit = {}): ByteArray {
        val req = getDownloadUrlRequest { this.objectKey = objectKey }.toByteArray()
        val url = Media.GetDownloadUrlResponse.parseFrom(http.request("POST", "/api/v1/media/download_url", req)).downloadUrl
        return withContext(Dispatchers.IO) {
            val conn = open(url, "GET")
            if (conn.responseCode !in 200..299) throw HttpStatusException(conn.responseCode)
            val out = ByteArrayOutputStream()
            conn.inputStream.use { input ->
                val buf = ByteArray(CHUNK)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    if (blobSize > 0) onProgress((out.size().toFloat() / blobSize).coerceAtMost(1f))
                }
            }
            out.toByteArray()
        }
    }

    private fun open(url: String, method: String) = (URL(url).openConnection() as HttpURLConnection).apply {
        requestMethod = method
        connectTimeout = 15_000
        readTimeout = 30_000
    }

    private companion object {
        const val CHUNK = 16 * 1024
    }
}
