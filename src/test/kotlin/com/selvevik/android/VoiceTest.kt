/*
 * Covers voice notes, with the Microphone shadow replacing MediaRecorder. A received note is
 * played, paused and seeked. Then four record gestures follow: hold and release, slide up to lock
 * and stop into a preview, lock and send at once, and slide left to cancel and confirm. The
 * server's stored message count after each gesture shows which ones sent anything. Microphone
 * throws when stopped within 900 ms, so the quick lock-and-send case must send nothing.
 */
package com.selvevik.android

import android.Manifest
import android.app.Application
import android.media.MediaRecorder
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder

/** The device's microphone: the file is made as recording starts, levels rise and fall, and stopping
 *  leaves the recording in it; stopped too soon it has no valid data and throws, as a device does. */
@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
    /**
     * Rolling amplitude: each read adds 7919 and wraps below 32768, giving 7919, 15838, 23757,
     * 31676, then 6827, so levels rise and fall.
     */
    private var level = 0
    /**
     * Wall-clock start, which stop compares against its 900 ms minimum.
     */
    private var startedAt = 0L

    @Implementation override fun start() {
        super.start()
        // The output file exists from the start, so it is there even when stop later throws.
        File(outputPath).createNewFile()
        startedAt = System.currentTimeMillis()
    }

    @Implementation protected fun getMaxAmplitude(): Int {
        level = (level + 7919) % 32768
        return level
    }

    @Implementation override fun stop() {
        super.stop()
        // A stop within 900 ms throws before anything is written, leaving the file empty.
        if (System.currentTimeMillis() - startedAt < 900) throw RuntimeException("stop failed")
        // A long enough recording ends with 4096 bytes in the file.
        File(outputPath).writeBytes(ByteArray(4096) { (it * 31).toByte() })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Microphone::class])
class VoiceTest {
    private val me = "+79990000001"
    @get:Rule(order = 0) val app = ServerRule(me)
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use builds a fresh finder for the mic button.
     */
    private val mic get() = ui.onNodeWithContentDescription("Голосовое сообщение")

    @Test fun voiceNotesAreRecordedSentAndPlayed() = runBlocking {
        // RECORD_AUDIO is granted before any gesture.
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Every shadow player reports 3000 ms, the length of bob's note.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val bob = Peer(app.url, "+79990000002").signIn()
        val chatId = bob.chatApi.openChat(me)
        val wave = ByteArray(60) { (it * 4).toByte() }
        bob.repo(chatId, me).sendMedia(app.context, Media.MediaContent.Kind.VOICE, ByteArray(2048) { 7 }, "audio/ogg", 3000, wave, ByteArray(0), 0, 0)
        ui.waitForText("🎤 Голосовое")
        ui.onNodeWithText("+7 (999) 000-00-02").performClick()

        // Bob's note plays, pauses and seeks.
        ui.onNodeWithContentDescription("Воспроизвести").performClick()
        ui.waitUntil(10_000) { AppCore.mediaPlayback.state.value.playing }
        ui.onNodeWithContentDescription("Пауза").performClick()
        ui.waitUntil(5_000) { !AppCore.mediaPlayback.state.value.playing }
        val time = ui.onNodeWithText(" / 0:03", substring = true, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        // A tap 100 px in from the time label's left edge and 15 px above it is expected to seek
        // the 3-second note to 0:01.
        ui.onRoot().performTouchInput { click(Offset(time.left + 100f, time.top - 15f)) }
        ui.waitForText("0:01 / 0:03")

        // Held and released: sent with its length and waveform.
        mic.performTouchInput { down(center) }
        // Holding 1.2 s passes Microphone's 900 ms minimum, so stop succeeds and the note is sent.
        Thread.sleep(1_200)
        mic.performTouchInput { up() }
        ui.waitUntil(15_000) { app.server.storedMessages(chatId).size == 2 }
        val held = Media.MediaContent.parseFrom(bob.inbox.ingest(app.server.storedMessages(chatId).last()).mediaBlob)
        assertEquals(Media.MediaContent.Kind.VOICE, held.kind)
        assertTrue(held.durationMs >= 800)
        // Amplitude reads from Microphone must leave at least one non-zero waveform bucket.
        assertTrue(held.waveform.toByteArray().any { it != 0.toByte() })

        // Slid up to lock, stopped into a preview, then sent.
        mic.performTouchInput { down(center); moveBy(Offset(0f, -120f)); up() }
        // Waiting a second puts the stop past the 900 ms minimum.
        Thread.sleep(1_000)
        ui.onNodeWithContentDescription("Остановить запись").performClick()
        ui.waitForText("Голосовое 0:0", substring = true)
        ui.onNodeWithContentDescription("Отправить запись").performClick()
        ui.waitUntil(15_000) { app.server.storedMessages(chatId).size == 3 }

        // Locked and sent at once: the recorder fails to stop, so nothing is sent.
        mic.performTouchInput { down(center); moveBy(Offset(0f, -120f)); up() }
        // Sending immediately stops the recorder within 900 ms, so stop throws.
        ui.onNodeWithContentDescription("Отправить запись").performClick()
        Thread.sleep(1_000)
        // The count stays at 3: the failed stop sent nothing.
        assertEquals(3, app.server.storedMessages(chatId).size)

        // Slid left to cancel and confirmed: nothing is sent and the file is gone.
        mic.performTouchInput { down(center); moveBy(Offset(-160f, 0f)); up() }
        ui.waitForText("Удалить запись?")
        ui.onNodeWithText("Удалить").performClick()
        ui.waitUntil(5_000) { !ui.hasText("Удалить запись?") }
        Thread.sleep(1_000)
        assertEquals(3, app.server.storedMessages(chatId).size)
        // After four recordings no more than two files starting with voice- remain in the cache.
        assertTrue(app.context.cacheDir.listFiles { f -> f.name.startsWith("voice-") }!!.size <= 2)
    }
}
