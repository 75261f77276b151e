package com.selvevik.android

import com.selvevik.android.data.ChatApi
import com.selvevik.android.data.MessageStore
import com.selvevik.android.data.RealtimeFeed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import messenger.v1.Messenger.ChatSummary

/**
 * Holds the user's chat list and keeps it live.
 * - On start it loads with retry/backoff. A failed fetch never wipes an already-loaded list.
 * - Reloads whenever a message arrives ([AppCore.ingested]) and when this device is added to a new group
 *   ([RealtimeFeed.joins]).
 */
class ChatListViewModel(
    private val api: ChatApi,
    feed: RealtimeFeed? = null,
    private val store: MessageStore? = null,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _chats = MutableStateFlow<List<ChatSummary>?>(null) // null = loading
    val chats: StateFlow<List<ChatSummary>?> = _chats.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * One buffered slot with DROP_OLDEST makes tryEmit never suspend and folds a burst of reload
     * requests into a single pending load.
     */
    private val refreshRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    init {
        // Load, retry with backoff until it succeeds, then handle reload requests one at a time.
        scope.launch {
            var backoffMs = 1_000L
            while (!load()) {
                delay(backoffMs)
                // Doubles the wait with a 15 s cap: 1, 2, 4, 8, 15, 15… seconds.
                backoffMs = (backoffMs * 2).coerceAtMost(15_000L)
            }
            // Runs only after the first successful load, and loads one at a time. With no
            // collector yet, emitted requests are dropped, which is harmless because the retry
            // loop ends in a fresh load.
            refreshRequests.collect { load() }
        }
        // A message landed in some chat (possibly one we don't have yet) → refresh the list.
        scope.launch { AppCore.ingested.collect { reload() } }
        // A group handed to this device → pull the list.
        if (feed != null) {
            scope.launch { feed.joins.collect { reload() } }
        }
    }

    /** Returns true on success. Keeps the existing list if the fetch failed. */
    suspend fun load(): Boolean {
        val result = runCatching { api.listChats() }
        result.onSuccess {
            _chats.value = it.map(::withLocalPreview)
            _error.value = null
        }
        // The error shows only while nothing has been loaded. Later failures keep the old list
        // silently.
        if (result.isFailure && _chats.value == null) _error.value = "Не удалось загрузить чаты — проверьте сеть."
        return result.isSuccess
    }

    private fun withLocalPreview(summary: ChatSummary): ChatSummary {
        // The local preview is used only when the server sent a timestamp but no text.
        if (summary.lastMessageText.isNotEmpty() || summary.lastMessageAt == 0L) return summary
        // A store failure or missing message keeps the server summary unchanged.
        val last = runCatching { store?.lastMessage(summary.chatId) }.getOrNull() ?: return summary
        return summary.toBuilder().setLastMessageText(last.text.take(200)).build()
    }

    fun reload() {
        refreshRequests.tryEmit(Unit)
    }

    fun close() {
        scope.cancel()
    }
}
