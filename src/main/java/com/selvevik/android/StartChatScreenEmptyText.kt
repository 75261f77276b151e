/*
 * Shows a muted placeholder line inside a lazy list item when there is nothing to list, choosing
 * the message by whether the search query is blank.
 */
package com.selvevik.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.StartChatScreenEmptyText(query: MutableState<String>) {
    Text(
        text = if (query.value.isBlank()) {
            "Контакты не найдены."
        } else {
            "Никого не нашлось."
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}
