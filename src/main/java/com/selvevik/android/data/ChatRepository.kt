package com.selvevik.android.data

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.protobuf.ByteString
import com.selvevik.android.db.Message
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import messenger.v1.Media
import messenger.v1.Messenger
import messenger.v1.mediaContent

/**
 * Per-conversation message operations. A send lands in the local store
 * first (SENDING) and is then delivered. Reads go through the local store.
 * When [e2ee] + [peerPhone] are present, the content blob is encrypted
 * for the peer before it is sent.
 */
class ChatRepository(
    private val store: MessageStore,
    private val api: ChatApi,
    val chatId: String,
    val senderId: String,
    private val peerPhone: String? = null,
    private val e2ee: E2EE? = null,
    private val inbox: MessageInbox? = null,
    private val mediaApi: MediaApi? = null,
) {
    fun load(): List<Message> = store.messages(chatId)

    /**
     * Removes only the local row; the server is not contacted.
     */
    fun deleteLocal(clientMessageId: String) {
        store.delete(clientMessageId)
    }

    fun optimisticInsert(
        text: String,
        mediaBlob: ByteArray? = null,
        quoteBlob: ByteArray? = null,
    ): Message {
        val message = Message(
            clientMessageId = UUID.randomUUID().toString(),
            serverId = null,
            chatId = chatId,
            senderId = senderId,
            text = text,
            createdAt = System.currentTimeMillis(),
            stateRaw = DeliveryState.SENDING.raw,
            mediaBlob = mediaBlob,
            quoteBlob = quoteBlob,
        )
        store.upsert(message)
        return message
    }

    /** Compress → thumbnail → upload: the descriptor rides the message. */
    suspend fun sendImage(
        context: Context,
        uri: Uri,
        onInserted: () -> Unit = {},
        onProgress: (String, Float) -> Unit = { _, _ -> },
    ): Message {
        // Photos carry no duration or waveform, hence 0 and an empty array.
        val prepared = MediaCrypto.prepare(context, uri)
        return sendMedia(
            context,
            Media.MediaContent.Kind.PHOTO,
            prepared.fullJpeg,
            "image/jpeg",
            0,
            ByteArray(0),
            prepared.thumbnailJpeg,
            prepared.width,
            prepared.height,
            onInserted,
            onProgress,
        )
    }

    /**
     * Inserts an optimistic media message carrying the descriptor, caches
     * the full bytes locally under the client id, then uploads and delivers.
     */
    suspend fun sendMedia(
        context: Context,
        kind: Media.MediaContent.Kind,
        fullBytes: ByteArray,
        mime: String,
        durationMs: Int,
        waveform: ByteArray,
        thumbnailJpeg: ByteArray,
        width: Int,
        height: Int,
        onInserted: () -> Unit = {},
        onProgress: (String, Float) -> Unit = { _, _ -> },
    ): Message {
        val descriptor = buildMediaDescriptor(
            kind, mime, durationMs, waveform, thumbnailJpeg, width, height,
        )
        val pending = optimisticInsert(
            mediaLabel(kind),
            mediaBlob = descriptor.toByteArray(),
        )
        onInserted()
        // Cached under the client id before the upload starts, so resendMedia can recover the
        // bytes if the upload fails.
        MediaCache.putLocal(context, pending.clientMessageId, fullBytes)
        return runUpload(context, pending, descriptor, fullBytes) { progress ->
            onProgress(pending.clientMessageId, progress)
        }
    }

    /**
     * Retry a media message: recover the local bytes cached under the
     * message's client id and restart the upload pipeline on the SAME row,
     * flipping it back to SENDING. No-op if the bytes are gone or the row
     * has no readable descriptor.
     */
    suspend fun resendMedia(
        context: Context,
        message: Message,
        onProgress: (Float) -> Unit = {},
    ): Message {
        val fullBytes = MediaCache.getLocal(context, message.clientMessageId) ?: return message
        val blob = message.mediaBlob ?: return message
        val descriptor = runCatching { Media.MediaContent.parseFrom(blob) }.getOrNull()
            ?: return message
        // The client id is kept, so the retry overwrites the existing row instead of adding a new
        // one.
        val retried = message.copy(stateRaw = DeliveryState.SENDING.raw)
        store.upsert(retried)
        return runUpload(context, retried, descriptor, fullBytes, onProgress)
    }

    /**
     * Upload pipeline for an optimistic media message: encrypt → upload
     * (retried) → cache full bytes under the object key → embed the content
     * key and nonce → deliver. A second concurrent trigger for the same
     * message is dropped, so a retry can't double-upload.
     */
    private suspend fun runUpload(
        context: Context,
        pending: Message,
        baseDescriptor: Media.MediaContent,
        fullBytes: ByteArray,
        onProgress: (Float) -> Unit,
    ): Message {
        // add() returns false when the id is already present, so a second trigger gets the row
        // back untouched while the first upload carries on. The set lives in the companion, so it
        // is shared by every ChatRepository in the process.
        if (!uploadsInFlight.add(pending.clientMessageId)) return pending
        return try {
            val media = mediaApi ?: error("media not configured")
            try {
                val contentKey = MediaCrypto.newKey()
                val nonce = MediaCrypto.newNonce()
                val blob = MediaCrypto.encrypt(fullBytes, contentKey, nonce)
                val objectKey = uploadWithRetry(media, blob, onProgress)
                // Plaintext bytes are also cached under the object key, which the delivered
                // descriptor carries.
                MediaCache.put(context, objectKey, fullBytes)
                val descriptor = baseDescriptor.toBuilder()
                    .setObjectKey(objectKey)
                    .setContentKey(ByteString.copyFrom(contentKey))
                    .setNonce(ByteString.copyFrom(nonce))
                    .setBlobSize(blob.size.toLong())
                    .build()
                deliver(pending.copy(mediaBlob = descriptor.toByteArray()))
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the generic catch so a cancelled coroutine
                // propagates instead of the row being marked FAILED; deliver and uploadWithRetry
                // do the same.
                throw e
            } catch (e: Exception) {
                Log.w("Media", "image upload failed: ${e.message}", e)
                // Only a row still in SENDING is moved to FAILED; the row is then re-read so the
                // caller sees the stored state, with a FAILED copy if the row is gone.
                store.markFailedIfSending(pending.clientMessageId)
                store.message(pending.clientMessageId) ?: pending.copy(stateRaw = DeliveryState.FAILED.raw)
            }
        } finally {
            // Runs on success, failure and cancellation alike, so a later retry for this id is not
            // blocked.
            uploadsInFlight.remove(pending.clientMessageId)
        }
    }

    /** 3 attempts, 1.5s→3s backoff. */
    private suspend fun uploadWithRetry(
        media: MediaApi,
        blob: ByteArray,
        onProgress: (Float) -> Unit,
    ): String {
        var last: Exception? = null
        for (attempt in 1..3) {
            try {
                return media.upload(blob, onProgress)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                last = e
                Log.w("Media", "upload attempt $attempt/3 failed: ${e.message}")
                if (attempt < 3) {
                    onProgress(0f) // reset the bar for the next attempt
                    // The wait grows with the attempt number: 1500 ms after attempt 1 and 3000 ms
                    // after attempt 2. There is no wait after attempt 3; the loop ends and the
                    // last error is thrown.
                    delay(1500L * attempt)
                }
            }
        }
        // last is always set when the loop ends without returning, so the fallback exception only
        // satisfies the type.
        throw last ?: IllegalStateException("upload failed")
    }

    /** Sends a stored message: takes the server id and state, or marks it FAILED. */
    suspend fun deliver(message: Message): Message {
        // A retried row goes back to SENDING first: the stored state only ever rises, and FAILED
        // ranks above every delivery state.
        if (message.stateRaw == DeliveryState.FAILED.raw) store.upsert(message.copy(stateRaw = DeliveryState.SENDING.raw))
        return try {
            // A quote blob that fails to parse is dropped rather than failing the send.
            val quote = message.quoteBlob?.let { runCatching { Media.Quote.parseFrom(it) }.getOrNull() }
            // Media message vs text message.
            val payload = message.mediaBlob?.let { blob ->
                ContentCodec.encodeMedia(
                    Media.MediaContent.parseFrom(blob),
                    quote,
                )
            } ?: ContentCodec.encodeText(message.text, quote)

            // Sealing happens only when both e2ee and peerPhone are set; otherwise the message
            // goes out unsealed.
            val sealed: Pair<ByteArray, Int>? = if (e2ee != null && peerPhone != null) {
                e2ee.encrypt(peerAddressName(), peerPhone, payload)
            } else {
                null
            }
            val server: Messenger.Message = if (sealed == null) {
                // Media requires encryption; fail closed without it.
                check(message.mediaBlob == null) { "photo requires the peer to support encryption" }
                api.send(message.chatId, message.clientMessageId, message.text, message.senderId)
            } else {
                // Wire text stays empty; the sealed blob + version carry it.
                api.send(
                    message.chatId,
                    message.clientMessageId,
                    "",
                    message.senderId,
                    sealed.first,
                    sealed.second,
                )
            }
            val synced = message.copy(
                serverId = server.id.ifEmpty { null },
                stateRaw = DeliveryState.fromProto(server.state.number).raw,
            )
            // The inbox, when present, records the sent row; otherwise it is stored directly.
            inbox?.recordSent(synced) ?: synced.also { store.upsert(it) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            store.markFailedIfSending(message.clientMessageId)
            store.message(message.clientMessageId) ?: message.copy(stateRaw = DeliveryState.FAILED.raw)
        }
    }

    /** Single-item send (convenience). */
    suspend fun sendText(text: String): List<Message> {
        val pending = optimisticInsert(text)
        deliver(pending)
        return load()
    }

    suspend fun markRead() {
        try {
            api.markRead(chatId)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // best effort
        }
    }

    /** Reconcile the local store with the server's message list. */
    suspend fun sync() {
        try {
            // Only the first page is read (null cursor); the second value of the pair is ignored.
            val (items, _) = api.list(chatId, null)
            items.forEach {
                // Messages the inbox doesn't take are stored as-is.
                if (inbox?.ingest(it) == null) store.upsert(it.toLocal())
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // offline — keep the local cache
        }
    }

    /** Drop the encryption session with the peer so the next message
     * re-keys. */
    suspend fun resetSession(): Boolean {
        val crypto = e2ee ?: return false
        val phone = peerPhone ?: return false
        return crypto.resetSession(peerAddressName(), phone)
    }

    /** Safety number for this 1:1 conversation. */
    fun safetyNumber(): String? {
        val crypto = e2ee ?: return null
        val peer = peerAddressName()
        return crypto.safetyNumber(senderId, peer, peer)
    }

    /** The chat id embeds the participants in dm-{a}-{b} form; the peer
     * is the participant that isn't us. */
    private fun peerAddressName(): String {
        // Example: senderId "acc:alice" and chatId "dm-alice-bob" give me = "alice", peer = "bob",
        // result "acc:bob".
        val me = senderId.removePrefix("acc:")
        val peer = chatId.removePrefix("dm-").split("-").firstOrNull { it != me }
        return "acc:$peer"
    }

    companion object {
        /** Uploads currently running, keyed by client message id — guards
         * against a retry double-uploading the same optimistic row. */
        private val uploadsInFlight: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()
    }
}

/** Builds a MediaContent descriptor. */
fun buildMediaDescriptor(
    kind: Media.MediaContent.Kind, mime: String, durationMs: Int,
    waveform: ByteArray, thumbnailJpeg: ByteArray, width: Int, height: Int,
): Media.MediaContent = mediaContent {
    this.kind = kind
    this.mime = mime
    this.durationMs = durationMs
    // copyFrom copies the bytes, so later changes to the caller's arrays do not reach the
    // descriptor.
    this.waveform = ByteString.copyFrom(waveform)
    this.thumbnail = ByteString.copyFrom(thumbnailJpeg)
    this.width = width
    this.height = height
}

/** User-visible text label for a media kind. */
fun mediaLabel(kind: Media.MediaContent.Kind): String = when (kind) {
    // Any kind other than VOICE or VIDEO, including unrecognized ones, gets the photo label.
    Media.MediaContent.Kind.VOICE -> "🎤 Голосовое"
    Media.MediaContent.Kind.VIDEO -> "📹 Видео"
    else -> "📷 Фото"
}
