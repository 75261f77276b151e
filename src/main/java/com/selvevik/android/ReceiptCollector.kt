/*
 * Applies each receipt to the chat's messages up to its server id, then republishes the chat's
 * last message.
 */
package com.selvevik.android

import com.selvevik.android.data.DeliveryState
import com.selvevik.android.data.Receipt
import kotlinx.coroutines.flow.FlowCollector

internal class ReceiptCollector(private val mine: String) : FlowCollector<Receipt> {
    override suspend fun emit(value: Receipt) {
        // Any type other than "read", including unknown ones, maps to DELIVERED.
        val state = if (value.type == "read") DeliveryState.READ else DeliveryState.DELIVERED
        AppCore.store.applyReceipt(value.chatId, mine, value.upToServerId, state)
        AppCore.store.lastMessage(value.chatId)?.let { AppCore._ingested.tryEmit(it) }
    }
}
