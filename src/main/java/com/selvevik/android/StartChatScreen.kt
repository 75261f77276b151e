/*
 * Lets the user pick someone to chat with, by searching the device address book or by typing a
 * phone number, and then asks the server to open a chat with that number. Contacts come from the
 * shared AppCore.contacts flow. Permission state is updated from the request launcher and again on
 * every resume. The typed query is matched against contacts by name or phone digits, and a valid
 * number that matches no contact exactly is offered as its own row. A single in-flight open
 * request, tracked by the normalized phone, blocks further taps and shows a spinner on the
 * matching row until it finishes.
 */
package com.selvevik.android

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonAddAlt
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.selvevik.android.data.ChatApi
import com.selvevik.android.data.Contacts
import com.selvevik.android.data.DeviceContact
import com.selvevik.android.data.PhoneNumbers
import kotlinx.coroutines.launch

/**
 * onOpened receives the server's chat id and the normalized phone, not the raw input; onBack is
 * wired to both the system back gesture and the app bar icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StartChatScreen(
    chatApi: ChatApi,
    onOpened: (chatId: String, peerPhone: String) -> Unit,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val query = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    // Holds the normalized phone of the chat being opened, or null when idle; it serves as a
    // one-at-a-time lock and tells rows which one is busy.
    val openingPhone = remember { mutableStateOf<String?>(null) }
    // Read once at first composition; from then on only the launcher result and the ON_RESUME
    // observer change it.
    val hasPermission = remember { mutableStateOf(Contacts.granted(context)) }
    val contacts by AppCore.contacts.collectAsState()

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasPermission.value = granted
        // A denial only records false, so the grant button stays in the list for another attempt.
        if (granted) AppCore.refreshContacts()
    }

    // Load the address book on first entry if permission is held and nothing is loaded yet.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once per entry; contacts here is the value at first
        // composition.
        if (hasPermission.value && contacts.isEmpty()) AppCore.refreshContacts()
    }

    // Re-check the permission on resume (e.g. after returning from system Settings)
    // and refresh contacts if it was just granted there.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val granted = Contacts.granted(context)
                // The old flag is compared before it is overwritten, so a refresh fires only on a
                // false-to-true change; assigning first would make this check always fail.
                if (granted && !hasPermission.value) AppCore.refreshContacts()
                hasPermission.value = granted
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose or owner change keeps stale observers from firing after
        // the screen leaves.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    BackHandler(onBack = onBack)

    val filtered = remember(contacts, query.value) {
        // Non-digit characters are dropped. A query of "Миша" gives no digits and no candidates,
        // so only the name test can match; a blank query matches every contact.
        val digits = query.value.filter(Char::isDigit)
        // A typed "8…" local number must still match contacts stored with +7…,
        // so compare canonical candidates instead of raw displayed digits.
        val candidates = buildList {
            if (digits.isNotEmpty()) {
                add(digits)
                // Example: "8 999 123" gives digits "8999123", plus the candidate "7999123", so a
                // contact stored as "+7 999 123 45 67" matches by substring.
                if (digits.startsWith("8")) add("7" + digits.drop(1))
                // Example: "0079991234" also tries "79991234", treating a leading international
                // "00" like "+".
                if (digits.startsWith("00")) add(digits.drop(2))
            }
        }
        // Contact phones are reduced to digits too, and any candidate found as a substring counts
        // as a match.
        contacts.filter { contact ->
            query.value.isBlank() ||
                contact.name.contains(query.value, ignoreCase = true) ||
                candidates.any { contact.phone.filter(Char::isDigit).contains(it) }
        }
    }

    // Offer a valid typed phone number as its own entry, even if it isn't in the
    // address book – only when it isn't already an exact contact match above.
    val manualPhone = remember(query.value, filtered) {
        val digits = query.value.filter(Char::isDigit)
        // At least five digits are required before validation, so short partial numbers never
        // produce a manual row even if PhoneNumbers.isValid accepts them.
        if (digits.length >= 5 && PhoneNumbers.isValid(query.value)) {
            val normalized = PhoneNumbers.normalize(query.value)
            // The manual row is hidden when a filtered contact's phone equals the normalized
            // number exactly, so the same person does not appear twice.
            normalized.takeIf { filtered.none { contact -> contact.phone == normalized } }
        } else null
    }

    fun open(phone: String) {
        // Taps are ignored while a request is already in progress.
        if (openingPhone.value != null) return
        val normalized = PhoneNumbers.normalize(phone)
        scope.launch {
            // The row whose phone equals this value shows a spinner; the manual row passes the
            // normalized phone, while contact rows compare their stored phone.
            openingPhone.value = normalized
            error.value = null
            // Any exception from openChat is caught and shown as one generic message; the error
            // was cleared above so an earlier failure does not linger.
            runCatching { chatApi.openChat(normalized) }
                .onSuccess { chatId -> onOpened(chatId, normalized) }
                .onFailure { error.value = "Не удалось открыть чат — собеседник зарегистрирован?" }
            // Reset on both success and failure so rows become clickable again.
            openingPhone.value = null
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Новый чат") },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    titleContentColor = MaterialTheme.colorScheme.onBackground,
                ),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        Column(modifier = Modifier.fillMaxSize().padding(inner)) {
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it; error.value = null },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                label = { Text("Имя или номер") },
                placeholder = { Text("Например, Миша или +7 999 …") },
                leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
                singleLine = true,
                shape = MaterialTheme.shapes.large,
            )

            ErrorBanner(error.value, modifier = Modifier.padding(horizontal = 16.dp))

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The typed-number entry is placed first, under the fixed key "manual".
                manualPhone?.let { phone ->
                    item("manual") {
                        ActionRow(
                            title = PhoneNumbers.display(phone),
                            subtitle = "Написать по номеру",
                            address = phone,
                            busy = openingPhone.value == phone,
                            onClick = { open(phone) },
                        )
                    }
                }
                // Without permission, a grant button is shown above whatever contacts are already
                // loaded.
                if (!hasPermission.value) {
                    item("perm") {
                        TextButton(
                            onClick = { permissionLauncher.launch(Manifest.permission.READ_CONTACTS) },
                            modifier = Modifier.padding(12.dp),
                        ) { Text("Разрешить доступ к контактам") }
                    }
                }
                // Lazy list keys must be unique, so this expects no two contacts in the list to
                // share the same phone string.
                items(filtered, key = { it.phone }) { contact ->
                    ContactRow(
                        contact = contact,
                        busy = openingPhone.value == contact.phone,
                        onClick = { open(contact.phone) },
                    )
                }
                // Shown only when permission is held, nothing matched and no manual row exists;
                // the text depends on whether the query is blank.
                if (hasPermission.value && filtered.isEmpty() && manualPhone == null) {
                    item("empty") {
                        Text(
                            text = if (query.value.isBlank()) "Контакты не найдены"
                            else "Для нового собеседника введите его номер полностью — он будет зарегистрирован по нему",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(24.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Uses the contact's name as the title and its formatted phone as the subtitle.
 */
@Composable
private fun ContactRow(contact: DeviceContact, busy: Boolean, onClick: () -> Unit) {
    ActionRow(
        title = contact.name,
        subtitle = PhoneNumbers.display(contact.phone),
        address = contact.phone,
        busy = busy,
        onClick = onClick,
    )
}

/**
 * While busy, the row ignores clicks and shows a spinner in place of the add icon.
 */
@Composable
private fun ActionRow(title: String, subtitle: String, address: String, busy: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !busy, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // A blank title falls back to the raw address, so the avatar still has something to draw
        // from.
        Avatar(name = title.ifBlank { address }, size = 48.dp)
        // Weight 1 lets the text take the remaining width and ellipsize, so the trailing icon or
        // spinner always stays visible.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (busy) {
            CircularProgressIndicator(modifier = Modifier.height(20.dp), strokeWidth = 2.dp)
        } else {
            Icon(Icons.Rounded.PersonAddAlt, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
    }
}
