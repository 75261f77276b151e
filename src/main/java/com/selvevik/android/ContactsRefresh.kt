/*
 * Loads device contacts and publishes them to AppCore, both as a phone-to-name map and as the
 * contacts state.
 */
package com.selvevik.android

import android.content.Context

import com.selvevik.android.data.Contacts

import kotlinx.coroutines.CoroutineScope

internal class ContactsRefresh(private val context: Context) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val contacts = Contacts.load(context)
        // If two contacts share a phone number, associate keeps the later contact's name.
        AppCore.namesByPhone = contacts.associate { it.phone to it.name }
        AppCore._contacts.value = contacts
    }
}
