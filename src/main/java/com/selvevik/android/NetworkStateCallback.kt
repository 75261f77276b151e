/*
 * Mirrors connectivity into AppCore's network flag and pokes the outbox whenever a network becomes
 * available.
 */
package com.selvevik.android

import android.net.ConnectivityManager
import android.net.Network

internal class NetworkStateCallback(private val cm: ConnectivityManager) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        AppCore._networkUp.value = true
        AppCore.pokeOutbox()
    }
    /**
     * Losing one network leaves the flag true while another network is still active.
     */
    override fun onLost(network: Network) { AppCore._networkUp.value = cm.activeNetwork != null }
}
