/*
 * Shows a settings screen with an editable server address, an update check and a sign-out button.
 * The address field starts from ServerConfig.get and is written back only when the save button is
 * pressed. The saved flag shows a restart notice, and any edit clears it again. The update button
 * calls AppCore.checkForUpdates with UpdateBanner placed below it, and sign-out goes straight to
 * onLoggedOut.
 */
package com.selvevik.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** Settings: the server address, the update check and sign-out. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBack: () -> Unit, onLoggedOut: () -> Unit) {
    val context = LocalContext.current
    // remember reads the stored address once when the screen enters composition; later changes in
    // ServerConfig do not reach the field while it stays shown.
    val address = remember { mutableStateOf(ServerConfig.get(context)) }
    val saved = remember { mutableStateOf(false) }
    Scaffold(topBar = { TopAppBar(title = { Text("Настройки") }, navigationIcon = { BackNavigationIcon(onBack) }) }) { inner ->
        Column(
            Modifier.fillMaxSize().padding(inner).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = address.value,
                onValueChange = { address.value = it; saved.value = false },
                label = { Text("Адрес сервера") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            PrimaryButton(
                text = "Сохранить адрес",
                onClick = { ServerConfig.set(context, address.value); saved.value = true },
                enabled = address.value.isNotBlank(),
            )
            // The core reads the address once per process start.
            if (saved.value) {
                Text("Адрес сохранён. Он применится после перезапуска приложения.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            PrimaryButton(text = "Проверить обновления", onClick = { AppCore.checkForUpdates() }, leadingIcon = Icons.Rounded.SystemUpdate)
            UpdateBanner()
            OutlinedButton(onClick = onLoggedOut, modifier = Modifier.fillMaxWidth()) {
                Text("Выйти из аккаунта")
            }
        }
    }
}
