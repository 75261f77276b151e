/*
 * Bundles one device contact with the chat-opening dependencies into a no-argument callback, so a
 * click handler can start opening a chat with that contact through startChatScreenOpen.
 */
package com.selvevik.android

import androidx.compose.runtime.MutableState
import com.selvevik.android.data.ChatApi
import com.selvevik.android.data.DeviceContact
import kotlinx.coroutines.CoroutineScope

internal class OpenContactAction(
    private val
    contact: DeviceContact,
    private val
    scope: CoroutineScope,
    private val
    openingPhone: MutableState<String?>,
    private val
    error: MutableState<String?>,
    private val
    chatApi: ChatApi,
    private val
    onOpened: (String, String) -> Unit
) : Function0<kotlin.Unit> {
    /**
     * Each call reads contact.phone and passes the shared openingPhone and error states through
     * unchanged.
     */
    override fun invoke() {
        startChatScreenOpen(
            scope = scope,
            openingPhone = openingPhone,
            error = error,
            chatApi = chatApi,
            onOpened = onOpened,
            phone = contact.phone
        )
    }
}
