package com.selvevik.android

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The device's address book, as the contacts provider answers it. */
class AddressBook : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply { addRow(arrayOf("Миша", "8 999 000-00-04")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class NewChatTest {
    @get:Rule(order = 0) val app = ServerRule("+79990000001")
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    @Test fun opensChatsByTypedNumberAndByContactAndShowsAFailure() {
        // The system back button leaves the screen for the chat list.
        ui.onNodeWithContentDescription("Новый чат").performClick()
        ui.waitForText("Имя или номер")
        ui.runOnUiThread { ui.activity.onBackPressedDispatcher.onBackPressed() }
        ui.waitUntil(5_000) { !ui.hasText("Имя или номер") }
        ui.onNodeWithContentDescription("Новый чат").performClick()
        ui.onNodeWithText("Разрешить доступ к контактам").assertExists()
        ui.onNodeWithText("Имя или номер").performTextInput("+7 999 000-00-03")
        ui.onNodeWithText("Написать по номеру").performClick()
        ui.waitForText("Message")
        ui.onNodeWithText("+7 (999) 000-00-03").assertExists()
        ui.runOnUiThread { ui.activity.onBackPressedDispatcher.onBackPressed() }

        // With contacts granted, a contact found by name opens its chat under its name.
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(AddressBook::class.java, "com.android.contacts")
        ui.onNodeWithContentDescription("Новый чат").performClick()
        ui.waitForText("Миша")
        ui.onNodeWithText("Имя или номер").performTextReplacement("миш")
        ui.onNodeWithText("Миша").performClick()
        ui.waitForText("Message")
        ui.onNodeWithText("Миша").assertExists()
        ui.runOnUiThread { ui.activity.onBackPressedDispatcher.onBackPressed() }

        app.server.unavailable = true
        ui.onNodeWithContentDescription("Новый чат").performClick()
        ui.onNodeWithText("Имя или номер").performTextInput("89990000005")
        ui.onNodeWithText("Написать по номеру").performClick()
        ui.waitForText("Не удалось открыть чат — собеседник зарегистрирован?")
    }
}
