package com.selvevik.android.data

import messenger.v1.E2Ee
import messenger.v1.getPreKeyBundleRequest

/** Pre-key directory of the server: publishes this device's keys and fetches a peer's bundles. */
class KeyApi(
    baseUrl: String,
    accessToken: suspend () -> String?,
    refreshAfter: suspend (rejected: String?) -> String?,
) {
    private val http = HttpChatApi(baseUrl, accessToken, refreshAfter)

    suspend fun uploadPreKeys(request: E2Ee.UploadPreKeysRequest) {
        http.request("POST", "/api/v1/keys", request.toByteArray())
    }

    /** One bundle per device of the account that owns [peerPhone]. */
    suspend fun bundles(peerPhone: String): List<E2Ee.PreKeyBundle> {
        val req = getPreKeyBundleRequest { this.peerPhone = peerPhone }.toByteArray()
        return E2Ee.GetPreKeyBundleResponse.parseFrom(http.request("POST", "/api/v1/keys/bundle", req)).bundlesList
    }
}
