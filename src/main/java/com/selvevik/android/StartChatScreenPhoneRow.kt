/*
 * Offers a list row that opens a chat with a number the user typed, showing it formatted through
 * PhoneNumbers.display and starting the shared open flow on click.
 */
package com.selvevik.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selvevik.android.data.ChatApi
import com.selvevik.android.data.PhoneNumbers
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.StartChatScreenPhoneRow(
    manualNumber: String,
    scope: CoroutineScope,
    chatApi: ChatApi,
    onOpened: (String, String) -> Unit,
    openingPhone: MutableState<String?>,
    error: MutableState<String?>
) {
    ActionRow(
        title = PhoneNumbers.display(manualNumber),
        description = "Открыть чат по номеру",
        avatarText = manualNumber,
        loading = openingPhone.value == manualNumber,
        onClick = {
            startChatScreenOpen(
                scope = scope,
                openingPhone = openingPhone,
                error = error,
                chatApi = chatApi,
                onOpened = onOpened,
                phone = manualNumber
            )
        }
    )
}
