/*
 * Renders one device contact per lazy-list index as a ContactRow whose click runs an
 * OpenContactAction. All rows share the openingPhone and error states, so any row whose phone
 * equals openingPhone is drawn as opening.
 */
package com.selvevik.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selvevik.android.data.ChatApi
import com.selvevik.android.data.DeviceContact
import kotlinx.coroutines.CoroutineScope

class ContactItem(
    private val items: List<DeviceContact>,
    private val scope: CoroutineScope,
    private val chatApi: ChatApi,
    private val onOpened: (chatId: String, contactName: String) -> Unit,
    private val openingPhone: MutableState<String?>,
    private val error: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val contact = items[index]
        val isOpening = openingPhone.value == contact.phone
        // The action is rebuilt only when one of these keys changes; openingPhone and error are
        // not keys because the same state objects are always passed in.
        val onClick = remember(
            scope, chatApi, onOpened, contact,
        ) {
            OpenContactAction(
                contact = contact,
                scope = scope,
                openingPhone = openingPhone,
                error = error,
                chatApi = chatApi,
                onOpened = onOpened,
            )
        }
        ContactRow(
            contact = contact,
            isOpening = isOpening,
            onClick = onClick,
        )
    }
}
