package com.selvevik.android.data

/** Контакт с устройства (адресная книга). */
data class DeviceContact(
    val name: String,
    val phone: String,
)
