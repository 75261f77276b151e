package com.selvevik.android.data

import android.content.Context
import java.io.File

// Full-image cache: plain JPEG files in cacheDir/media-full/<last segment of objectKey>.jpg.
// Read and write failures are ignored.
object MediaCache {
    fun get(context: Context, objectKey: String): ByteArray? = runCatching {
        file(context, objectKey).let { if (it.exists()) it.readBytes() else null }
    }.getOrNull()

    fun put(context: Context, objectKey: String, bytes: ByteArray) {
        runCatching { file(context, objectKey).writeBytes(bytes) }
    }

    // Entries keyed by the client message id.
    fun putLocal(context: Context, clientMessageId: String, bytes: ByteArray) =
        put(context, "local-$clientMessageId", bytes)

    fun getLocal(context: Context, clientMessageId: String): ByteArray? =
        get(context, "local-$clientMessageId")

    private fun file(context: Context, objectKey: String): File {
        val dir = File(context.cacheDir, "media-full").apply { mkdirs() }
        // Only the last '/' segment names the file, so "a/x" and "b/x" share x.jpg.
        return File(dir, "${objectKey.substringAfterLast('/')}.jpg")
    }
}
