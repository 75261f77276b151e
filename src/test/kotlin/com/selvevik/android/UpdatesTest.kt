/*
 * Exercises the update flow in settings against ServerRule. There is no offer while the installed
 * version is newest, an offer once the server advertises version code 2, and a dismissal. A
 * download then fails because no package exists, and a retry succeeds once one does. The install
 * hands off to the system. A collector on a background scope records every Updates.state value, so
 * a transient Downloading state can be checked after the download has finished.
 */
package com.selvevik.android

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selvevik.android.data.Updates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatesTest {
    @get:Rule(order = 0) val app = ServerRule("+79990000001")
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    @Test fun newerVersionIsOfferedDownloadedWithProgressAndHandedToTheInstaller() {
        val seen = mutableListOf<Updates.State>()
        // The list is guarded because the collector appends on a Default thread while the test
        // thread reads it.
        val watcher = CoroutineScope(Dispatchers.Default).launch { Updates.state.collect { synchronized(seen) { seen += it } } }
        ui.onNodeWithContentDescription("Настройки").performClick()
        ui.onNodeWithText("Проверить обновления").performClick()
        // An absence cannot be waited for, so the test sleeps a second before asserting that no
        // offer appeared.
        Thread.sleep(1_000)
        assertTrue(!ui.hasText("Доступно обновление")) // the installed version is the newest

        app.server.latestVersionCode = 2
        app.server.latestVersionName = "2.0"
        ui.onNodeWithText("Проверить обновления").performClick()
        ui.waitForText("Доступно обновление 2.0")
        ui.onNodeWithText("Позже").performClick()
        ui.waitUntil(5_000) { !ui.hasText("Доступно обновление") }

        // The package is not there yet: the error offers a retry.
        ui.onNodeWithText("Проверить обновления").performClick()
        // The same offer screen now shows a download button rather than being dismissed.
        ui.waitForText("Скачать")
        ui.onNodeWithText("Скачать").performClick()
        ui.waitForText("Не удалось скачать обновление")
        // Supplies a 300,000-byte package so the retried download has something to fetch and can
        // report partial progress.
        app.server.latestApk = ByteArray(300_000) { (it % 7).toByte() }
        ui.onNodeWithText("Повторить").performClick()
        ui.waitForText("Обновление загружено")
        // At least one recorded state must be Downloading with progress strictly between 0 and 1.
        assertTrue(synchronized(seen) { seen.any { it is Updates.State.Downloading && it.progress > 0f && it.progress < 1f } })

        ui.onNodeWithText("Установить").performClick()
        // Robolectric records the started install activity instead of launching it.
        val install = shadowOf(app.context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The package is exposed through the app's file-provider authority as an APK view intent,
        // and reading the URI returns all 300,000 bytes.
        assertEquals("com.selvevik.android.files", install.data!!.authority)
        assertEquals(300_000L, app.context.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes().size.toLong() })
        // Stops the collector so it does not outlive the test.
        watcher.cancel()
    }
}
