/*
 * Ingests each realtime message, republishes the stored copy, marks other senders' messages
 * delivered, and notifies only when the store lacked the message beforehand.
 */
package com.selvevik.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import messenger.v1.Messenger

internal class FeedEventsCollector(
    private val scope: CoroutineScope,
    private val mine: String,
    private val accountId: String,
) : FlowCollector<Messenger.Message> {
    override suspend fun emit(value: Messenger.Message) {
        // Only messages not already in the store get a notification.
        val isNew = runCatching { AppCore.store.message(value.clientMessageId) }.getOrNull() == null
        // A failed or null ingest drops the event before any republish, delivery mark or
        // notification.
        val stored = runCatching { AppCore.inbox.ingest(value) }.getOrNull() ?: return
        AppCore._ingested.tryEmit(stored)
        if (value.senderId != mine && value.id.isNotEmpty()) {
            scope.runCatching { AppCore.chatApi.markDelivered(value.chatId, value.id.toLong()) }
        }
        // Duplicates still get marked delivered above, but never notify.
        if (!isNew) return
        AppCore.maybeNotify(accountId, value, stored.text)
    }
}
