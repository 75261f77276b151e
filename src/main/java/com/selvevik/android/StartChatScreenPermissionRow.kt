/*
 * Renders a centered prompt inside a lazy list item asking for access to contacts, with a button
 * that launches the given permission request for READ_CONTACTS.
 */
package com.selvevik.android

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.StartChatScreenPermissionRow(
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) {
    // Uses the same 24dp padding as the empty-list text, so the prompt and the placeholder line
    // up.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The prompt explains that contacts access lets the user pick people to chat with by name.
        Text(
            text = "Разрешите доступ к контактам, чтобы выбирать собеседников по имени.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Tapping only launches the request; the Boolean grant result goes to the callback the
        // launcher was created with, so nothing in this row reacts to it.
        TextButton(
            onClick = { permissionLauncher.launch(Manifest.permission.READ_CONTACTS) },
            content = { Text("Разрешить доступ") }
        )
    }
}
