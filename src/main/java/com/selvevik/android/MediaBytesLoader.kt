/*
 * Resolves a media attachment to its decrypted bytes, checking the local cache before downloading
 * through AppCore's media API.
 */
package com.selvevik.android

import com.selvevik.android.data.MediaCache
import com.selvevik.android.data.MediaCrypto

import kotlinx.coroutines.CoroutineScope

import messenger.v1.Media

internal class MediaBytesLoader(private val media: Media.MediaContent) {
    // Serves cached plaintext if present; otherwise downloads, decrypts and caches the blob.
    suspend operator fun invoke(scope: CoroutineScope): ByteArray? {
        val ctx = AppCore.appContext ?: return null
        // Without an object key there is nothing to look up or download.
        if (media.objectKey.isEmpty()) return null
        MediaCache.get(ctx, media.objectKey)?.let { cached -> return cached }
        return runCatching {
            val objectBytes = AppCore.mediaApi.download(media.objectKey, media.blobSize)
            val plain = MediaCrypto.decrypt(objectBytes, media.contentKey.toByteArray(), media.nonce.toByteArray())
            // Caching happens only after decryption returns, so if any step throws, nothing is
            // cached and runCatching yields null.
            MediaCache.put(ctx, media.objectKey, plain)
            plain
        }.getOrNull()
    }
}
