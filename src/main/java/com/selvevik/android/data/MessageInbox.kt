package com.selvevik.android.data

import android.util.Log

import com.selvevik.android.db.Message

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import messenger.v1.Messenger

/**
 * Turns an inbound/echoed [Messenger.Message] into a locally-renderable [Message].
 *
 * Encrypted envelopes are decrypted and parsed with ContentCodec to recover the text (and, for media
 * messages, the media and quote blobs); if decryption fails, a placeholder is rendered instead.
 */
class MessageInbox(
    private val store: MessageStore,
    private val e2ee: E2EE,
    private val myAccountId: () -> String?,
) {
    // Serializes ingest and recordSent so their store writes never interleave.
    private val mutex = Mutex()

    suspend fun ingest(remote: Messenger.Message): Message = mutex.withLock {
        // If this exact message was already stored, merge its server id and the higher delivery state
        // and keep the locally-known payload.
        store.message(remote.clientMessageId)?.let { existing ->
            val merged = existing.copy(
                serverId = remote.id.ifEmpty { existing.serverId },
                stateRaw = maxOf(existing.stateRaw, DeliveryState.fromProto(remote.state.number).raw),
            )
            store.upsert(merged)
            return@withLock merged
        }

        // Our own sends echo back with `sender_id == acc:<my account id>`; those are never decrypted.
        val meId = myAccountId()
        val isFromMe = meId != null && remote.senderId == "acc:$meId"

        val (plainText, mediaBlob, quoteBlob) = when {
            // A message without ciphertext is treated as plaintext and uses the server `text` as
            // is.
            remote.ciphertext.isEmpty() -> Triple(remote.text, null, null)
            // This branch is reached only when no local row with this client message id exists, so
            // the own text is unavailable.
            isFromMe -> Triple(PLACEHOLDER, null, null) // own echo, never decrypt
            else -> try {
                when (val decoded = ContentCodec.decode(
                    e2ee.decrypt(remote.senderId, remote.cipherType, remote.ciphertext.toByteArray()),
                )) {
                    is ContentCodec.Decoded.Text ->
                        Triple(decoded.text, null, decoded.quote?.toByteArray())
                    is ContentCodec.Decoded.Media -> {
                        // The text becomes a label, and the full media proto is kept in
                        // `mediaBlob`.
                        val label = mediaLabel(decoded.media.kind)
                        // An oversized thumbnail is not persisted; only the label and quote are kept.
                        if (decoded.media.thumbnail.size() > MAX_THUMB)
                            Triple(label, null, decoded.quote?.toByteArray())
                        else
                            Triple(label, decoded.media.toByteArray(), decoded.quote?.toByteArray())
                    }
                }
            } catch (e: Exception) {
                // Any failure in decrypting or decoding, not only bad keys, ends up as the
                // placeholder.
                Log.w("E2EE", "decrypt failed cmid=${remote.clientMessageId}: ${e.message}")
                Triple(PLACEHOLDER, null, null)
            }
        }

        val msg = remote.toLocal().copy(text = plainText!!, mediaBlob = mediaBlob, quoteBlob = quoteBlob)
        store.upsert(msg)
        return@withLock msg
    }

    /**
     * Persist an outbound message. If a row with this client message id already exists, its server id,
     * media and quote fill in whatever the sent message lacks, and the higher delivery state is kept.
     */
    suspend fun recordSent(sent: Message): Message = mutex.withLock {
        val existing = store.message(sent.clientMessageId)
        // Non-null fields from `sent` take priority over the stored row. Only `stateRaw` keeps
        // whichever value is higher.
        val merged = sent.copy(
            serverId = sent.serverId ?: existing?.serverId,
            stateRaw = maxOf(sent.stateRaw, existing?.stateRaw ?: sent.stateRaw),
            mediaBlob = sent.mediaBlob ?: existing?.mediaBlob,
            quoteBlob = sent.quoteBlob ?: existing?.quoteBlob,
        )
        store.upsert(merged)
        return@withLock merged
    }

    companion object {
        const val PLACEHOLDER = "🔒 Зашифрованное сообщение"
        const val PHOTO_LABEL = "📷 Фото"
        /**
         * 512 * 1024 is 524,288 bytes of thumbnail data.
         */
        const val MAX_THUMB = 512 * 1024
    }
}
