/*
 * Checks video in both directions. Bob sends a clip with a JPEG thumbnail; the bubble must show
 * that thumbnail until tapped, then play the clip through the shared mediaPlayback state. The
 * outgoing path runs through the camera: the test captures the capture request, writes bytes to
 * its output URI, registers duration, size and a frame for that file with Robolectric's metadata
 * shadow, and returns RESULT_OK. The message the server then stores is decrypted through bob's
 * inbox to check kind, duration, dimensions and thumbnail.
 */
package com.selvevik.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import messenger.v1.Media
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoTest {
    private val me = "+79990000001"
    @get:Rule(order = 0) val app = ServerRule(me)
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    @Test fun videoIsSentWithItsThumbnailAndPlaysInItsBubble() = runBlocking {
        // Every shadow player reports 5000 ms, matching the clip's length.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        // One 640×360 grey frame serves as bob's JPEG thumbnail (quality 80) and later as the
        // camera file's frame.
        val frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        val bob = Peer(app.url, "+79990000002").signIn()
        val chatId = bob.chatApi.openChat(me)
        val clip = bob.repo(chatId, me).sendMedia(app.context, Media.MediaContent.Kind.VIDEO, ByteArray(8192) { 3 }, "video/mp4", 5000, ByteArray(0), jpeg, 640, 360)
        ui.waitForText("📹 Видео")
        ui.onNodeWithText("+7 (999) 000-00-02").performClick()

        // The bubble shows the thumbnail until it plays.
        ui.waitUntil(10_000) { ui.onAllNodes(androidx.compose.ui.test.hasContentDescription("Видео")).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithContentDescription("Видео").performClick()
        // Playback state is keyed by client message id, so this ties the playing item to bob's
        // clip.
        ui.waitUntil(10_000) { AppCore.mediaPlayback.state.value.let { it.playing && it.id == clip.clientMessageId } }
        // The node described as video disappears once playback starts, so the thumbnail has given
        // way to the player.
        ui.waitUntil(5_000) { ui.onAllNodes(androidx.compose.ui.test.hasContentDescription("Видео")).fetchSemanticsNodes().isEmpty() }

        // The camera records into the file it is handed; the app reads its frame and size.
        ui.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction()))[1].performClick()
        val camera = shadowOf(ui.activity)
        val request = camera.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.intent.action)
        // The app hands the camera a URI to record into, and the test writes 16,384 bytes through
        // it.
        val output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        app.context.contentResolver.openOutputStream(output)!!.use { it.write(ByteArray(16_384) { 5 }) }
        // The metadata shadow is keyed by file path, so the test rebuilds the app's path: the
        // URI's last segment inside cacheDir/outgoing.
        val path = File(File(app.context.cacheDir, "outgoing"), output.lastPathSegment!!).path
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4200")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame)
        // Returning RESULT_OK prompts the app to read the file's metadata and frame and send it.
        camera.receiveResult(request.intent, Activity.RESULT_OK, Intent())

        // Two stored messages: bob's clip and the recording.
        ui.waitUntil(15_000) { app.server.storedMessages(chatId).size == 2 }
        val sent = Media.MediaContent.parseFrom(bob.inbox.ingest(app.server.storedMessages(chatId).last()).mediaBlob)
        assertEquals(Media.MediaContent.Kind.VIDEO, sent.kind)
        // The sent descriptor carries the 4200 ms, 640 and 360 registered for the file, not bob's
        // clip values.
        assertEquals(listOf(4200, 640, 360), listOf(sent.durationMs, sent.width, sent.height))
        assertTrue(sent.thumbnail.size() > 0)
    }
}
