/*
 * Reads phone numbers from the device's contacts, only when READ_CONTACTS is granted, and turns
 * each row into a DeviceContact keyed by its normalized number. Rows come back sorted by display
 * name, ignoring case, and are kept in that order.
 */
package com.selvevik.android.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.core.content.ContextCompat

object Contacts {
    fun granted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED

    /** All phone contacts, normalized, deduped, sorted by name. */
    fun load(context: Context): List<DeviceContact> {
        // Without the permission the provider is never queried and the result is empty.
        if (!granted(context)) return emptyList()
        val columns = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
        )
        // Keyed by normalized number. The map keeps insertion order, so the list follows the name
        // sort. When several contacts share a number, the first name in sort order wins.
        val results = mutableMapOf<String, DeviceContact>()
        // Query or cursor errors are swallowed; whatever was read so far is returned.
        runCatching {
            context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                columns,
                null,
                null,
                "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} COLLATE NOCASE ASC",
            )?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(columns[0])
                val numberIndex = cursor.getColumnIndex(columns[1])
                // If the provider lacks either column, nothing is read and the list stays empty.
                if (nameIndex < 0 || numberIndex < 0) return@use
                while (cursor.moveToNext()) {
                    val name = cursor.getString(nameIndex)?.trim().orEmpty()
                    // A null number becomes an empty string before normalizing, so it is judged by
                    // PhoneNumbers.isValid like any other value.
                    val number = PhoneNumbers.normalize(cursor.getString(numberIndex).orEmpty())
                    if (name.isNotEmpty() && PhoneNumbers.isValid(number) && number !in results) {
                        results[number] = DeviceContact(name, number)
                    }
                }
            }
        }
        return results.values.toList()
    }
}
