package com.selvevik.android

import android.content.Context
import android.net.Uri
import android.util.Log
import com.selvevik.android.data.ChatRepository
import com.selvevik.android.data.ContentCodec
import com.selvevik.android.data.MediaCache
import com.selvevik.android.data.MediaCrypto
import com.selvevik.android.data.RealtimeFeed
import com.selvevik.android.db.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import messenger.v1.Media

/** Drives one open conversation over [ChatRepository]. Plain class with its own scope;
 *  call [close] when done. The optional [feed] triggers a refresh on member joins; messages
 *  update as soon as they arrive through [AppCore.ingested] (see init). */
class ChatViewModel(
    private val repo: ChatRepository,
    feed: RealtimeFeed? = null,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Read-only view; the mutable backing flow stays private.
    private val _messages = MutableStateFlow<List<Message>>(emptyList())
    val messages: StateFlow<List<Message>> = _messages.asStateFlow()

    // Per-message upload progress, keyed by clientMessageId (matches Message.clientMessageId).
    // Only lives for the duration of the send; finished uploads clear their entry.
    private val _uploadProgress = MutableStateFlow<Map<String, Float>>(emptyMap())
    val uploadProgress: StateFlow<Map<String, Float>> = _uploadProgress.asStateFlow()

    // Our own sender id (from the repository) - used to tell our own bubbles from theirs.
    val currentUserId: String get() = repo.senderId

    init {
        scope.launch { _messages.value = repo.load(); repo.markRead() }
        // Reload as soon as a message for this chat is ingested. The screen is open, so it's
        // marked read too.
        scope.launch {
            // Ingests for other chats are ignored; each match reloads the whole list and marks it
            // read.
            AppCore.ingested.filter { it.chatId == repo.chatId }
                .collect { _messages.value = repo.load(); repo.markRead() }
        }
        // A member joined -> refresh so we pick up the change.
        if (feed != null) scope.launch { feed.joins.collect { refresh() } }
    }

    /** The shared safety number (repository). */
    suspend fun safetyNumber(): String? = withContext(Dispatchers.IO) { repo.safetyNumber() }

    /** Resets the session through the repository. */
    suspend fun resetSession(): Boolean = withContext(Dispatchers.IO) { repo.resetSession() }

    /** Optimistic send: insert the row -> render immediately, then deliver it -> reload from
     *  the store so the bubble shows the delivery outcome. */
    fun send(text: String, replyTo: Message? = null) {
        val body = text.trim()
        // Blank or whitespace-only input inserts no row.
        if (body.isEmpty()) return
        scope.launch {
            val quotedPayload = replyTo?.let {
                // A quoted message with no serverId is quoted with an empty id.
                ContentCodec.quoteOf(it.serverId ?: "", it.senderId, it.text).toByteArray()
            }
            val pending = repo.optimisticInsert(body, quoteBlob = quotedPayload)
            // Reloading before deliver() lets the pending bubble render while delivery is still in
            // progress.
            _messages.value = repo.load()   // optimistic bubble
            repo.deliver(pending)
            _messages.value = repo.load()   // flip bubble to the real delivery outcome
        }
    }

    fun deleteLocal(message: Message) {
        scope.launch { repo.deleteLocal(message.clientMessageId); _messages.value = repo.load() }
    }

    /** Media send on AppCore.uploadScope: onInserted reloads the list so the pending row shows
     *  immediately; progress flows through _uploadProgress keyed by clientMessageId. */
    fun sendImage(context: Context, uri: Uri) {
        // Uploads run on AppCore.uploadScope rather than this object's scope, so close() does not
        // cancel an upload in flight.
        AppCore.uploadScope.launch {
            val pending = runCatching {
                repo.sendImage(
                    context.applicationContext, uri,
                    onInserted = { _messages.value = repo.load() },
                    onProgress = { clientId, p -> _uploadProgress.value = _uploadProgress.value + (clientId to p) },
                )
            }.getOrNull()
            _messages.value = repo.load()
            // A null result means sendImage threw; the progress entry is removed only when a row
            // came back.
            pending?.let { _uploadProgress.value = _uploadProgress.value - it.clientMessageId }
        }
    }

    /** Send a recorded voice note with its waveform and duration. */
    fun sendVoice(context: Context, clip: VoiceClip) {
        AppCore.uploadScope.launch {
            runCatching { repo.sendMedia(
                context.applicationContext,
                kind = Media.MediaContent.Kind.VOICE,
                fullBytes = clip.file.readBytes(),
                mime = clip.mime,
                durationMs = clip.durationMs,
                waveform = clip.waveform,
                thumbnailJpeg = byteArrayOf(),
                width = 0, height = 0,
                onInserted = { _messages.value = repo.load() },
            ) }
            _messages.value = repo.load()
        }
    }

    /** Send a recorded/picked video on AppCore.uploadScope. */
    fun sendVideo(context: Context, clip: VideoClip) {
        AppCore.uploadScope.launch {
            runCatching { repo.sendMedia(
                context.applicationContext,
                kind = Media.MediaContent.Kind.VIDEO,
                fullBytes = clip.file.readBytes(),
                mime = clip.mime,
                durationMs = clip.durationMs,
                waveform = byteArrayOf(),
                thumbnailJpeg = clip.thumbnailJpeg,
                width = clip.width, height = clip.height,
                onInserted = { _messages.value = repo.load() },
            ) }
            _messages.value = repo.load()
        }
    }

    /** Retry a failed send. Media -> resendMedia, with progress through _uploadProgress.
     *  Text-only -> deliver the same row again. */
    fun retrySend(context: Context, message: Message) {
        if (message.mediaBlob == null) {
            // Failures are swallowed; the reload shows whatever delivery state the store recorded.
            AppCore.uploadScope.launch { runCatching { repo.deliver(message) }; _messages.value = repo.load() }
            return
        }
        val clientId = message.clientMessageId
        AppCore.uploadScope.launch {
            // Progress is seeded at 0 before the reload, so the retried bubble shows an upload
            // from the start rather than the old failed state.
            _uploadProgress.value = _uploadProgress.value + (clientId to 0f)
            _messages.value = repo.load()
            runCatching { repo.resendMedia(
                context.applicationContext, message,
                onProgress = { p -> _uploadProgress.value = _uploadProgress.value + (clientId to p) },
            ) }
            _messages.value = repo.load()
            // Cleared after the final reload whatever the outcome, since resend failures are
            // swallowed above.
            _uploadProgress.value = _uploadProgress.value - clientId
        }
    }

    /** Download + decrypt a full-res image into memory. Disk cache first; otherwise up to 3
     *  download attempts reporting through [onProgress], with a growing delay between them;
     *  then decrypt and cache. Null if the object key is empty or all 3 attempts failed. */
    suspend fun loadFullImage(
        context: Context,
        media: Media.MediaContent,
        onProgress: (Float) -> Unit = {},
    ): ByteArray? = withContext(Dispatchers.IO) {
        val key = media.objectKey
        if (key.isEmpty()) return@withContext null
        // A cache hit reports full progress before returning, so a progress bar started by the
        // caller still completes.
        MediaCache.get(context.applicationContext, key)?.also { onProgress(1f); return@withContext it }
        repeat(3) { attempt ->
            onProgress(0f)
            val plain = runCatching {
                // onProgress is passed through, so each attempt's download reports its own
                // progress after the reset to 0 above.
                val enc = AppCore.mediaApi.download(media.objectKey, media.blobSize, onProgress)
                MediaCrypto.decrypt(enc, media.contentKey.toByteArray(), media.nonce.toByteArray())
                    .also { MediaCache.put(context.applicationContext, key, it) }
            }.onFailure { Log.w("Media", "full image attempt ${attempt + 1} failed: ${it.message}") }
                .getOrNull()
            if (plain != null) return@withContext plain
            // Waits 1500 ms after the first failed attempt and 3000 ms after the second; no wait
            // after the third, so the call returns null at once.
            if (attempt < 2) delay(1500L * (attempt + 1))
        }
        null
    }

    /** Re-run the shared sync then reload (e.g. after a member join). */
    fun refresh() {
        scope.launch { repo.sync(); _messages.value = repo.load() }
    }

    /**
     * Stops the load, ingest and join collectors; later calls on this object launch nothing.
     */
    fun close() = scope.cancel()
}
