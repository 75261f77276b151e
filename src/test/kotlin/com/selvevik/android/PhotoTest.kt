/*
 * Drives the whole photo path in a Robolectric-run MainActivity against the ServerRule server. A
 * peer signs in, opens a chat with this account and sends an image; the UI must show a thumbnail
 * and, on tap, download, decrypt and cache the full picture. The test then attaches its own
 * picture and decrypts what the server stored to check sizes and content. Finally it takes the
 * server down to reach the undelivered state and retries. ServerRule has the lower order, so it
 * wraps the compose rule and is running before the activity starts.
 */
package com.selvevik.android

import android.graphics.BitmapFactory
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selvevik.android.data.MediaCache
import com.selvevik.android.data.MediaCrypto
import kotlinx.coroutines.runBlocking
import messenger.v1.Media
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest {
    private val me = "+79990000001"
    @get:Rule(order = 0) val app = ServerRule(me)
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    @Test fun photoIsScaledEncryptedUploadedRetriedAndOpenedFullSize() = runBlocking {
        val bob = Peer(app.url, "+79990000002").signIn()
        val chatId = bob.chatApi.openChat(me)
        bob.repo(chatId, me).sendImage(app.context, app.picture("from-bob.png"))

        // The receiving side shows the thumbnail; opening it downloads, decrypts and caches the full image.
        ui.waitForText("📷 Фото")
        ui.onNodeWithText("+7 (999) 000-00-02").performClick()
        // The first node described as a photo is the thumbnail bubble; the wait allows up to 15
        // seconds for download and decryption.
        ui.waitUntil(15_000) { ui.onAllNodesWithContentDescription("Фото").fetchSemanticsNodes().isNotEmpty() }
        ui.onAllNodesWithContentDescription("Фото").onLast().performClick()
        // A second node with the same description appears only while the full-size viewer is open,
        // so a count of two means the tap opened it.
        ui.waitUntil(15_000) { ui.onAllNodesWithContentDescription("Фото").fetchSemanticsNodes().size == 2 }
        // Bob's store holds exactly one message in this chat, his image; its descriptor carries
        // the object key under which the viewer is expected to have cached the full picture.
        val received = Media.MediaContent.parseFrom(bob.store.messages(chatId).single().mediaBlob)
        assertNotNull(MediaCache.get(app.context, received.objectKey))
        ui.onAllNodesWithContentDescription("Фото").onLast().performClick() // closes the viewer

        ui.attach(app.picture("mine.png"))
        ui.waitForText("Отправлено")
        // The server keeps only ciphertext, so bob's inbox decrypts the newest stored message to
        // recover the descriptor the app built.
        val sent = Media.MediaContent.parseFrom(bob.inbox.ingest(app.server.storedMessages(chatId).last()).mediaBlob)
        assertEquals(1600 to 800, sent.width to sent.height)
        val thumb = BitmapFactory.decodeByteArray(sent.thumbnail.toByteArray(), 0, sent.thumbnail.size())
        // The thumbnail keeps the full picture's 2:1 ratio with its long side at 512, so 1600×800
        // becomes 512×256.
        assertEquals(512 to 256, thumb.width to thumb.height)
        // Fetches blobSize bytes of ciphertext and opens them with the key and nonce from the
        // descriptor; a decoded width of 1600 shows the full image was uploaded unscaled.
        val full = MediaCrypto.decrypt(bob.mediaApi.download(sent.objectKey, sent.blobSize), sent.contentKey.toByteArray(), sent.nonce.toByteArray())
        assertEquals(1600, BitmapFactory.decodeByteArray(full, 0, full.size).width)

        // An upload that keeps failing is marked; «Повторить» uploads it again and delivers it.
        app.server.unavailable = true
        ui.attach(app.picture("retry.png"))
        // With the server unavailable, the upload must end as undelivered within 20 seconds.
        ui.waitForText("Не доставлено", timeoutMs = 20_000)
        app.server.unavailable = false
        ui.onNodeWithText("Повторить").performClick()
        ui.waitUntil(15_000) { !ui.hasText("Не доставлено") }
        // Three stored messages: bob's image, mine.png and the retried picture, so the retry
        // delivered it exactly once.
        assertEquals(3, app.server.storedMessages(chatId).size)
    }
}
