/*
 * Walks the settings screen in one activity against ServerRule. It saves a new server address and
 * reads back the stored form, raises the server's advertised version to get an update offer, then
 * signs out and expects the sign-in screen and no tokens. Sign-out comes last because it leaves
 * the settings screen.
 */
package com.selvevik.android

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule(order = 0) val app = ServerRule("+79990000001")
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    @Test fun changesTheServerAddressChecksForUpdatesAndSignsOut() {
        ui.onNodeWithContentDescription("Настройки").performClick()
        // The address field is found by its current text, the ServerRule URL.
        ui.onNodeWithText(app.url).performTextReplacement("http://127.0.0.1:8080/")
        ui.onNodeWithText("Сохранить адрес").performClick()
        ui.waitForText("Адрес сохранён", substring = true)
        // The stored address drops the trailing slash that was typed.
        assertEquals("http://127.0.0.1:8080", ServerConfig.get(app.context))

        app.server.latestVersionCode = 2
        app.server.latestVersionName = "2.0"
        ui.onNodeWithText("Проверить обновления").performClick()
        ui.waitForText("Доступно обновление 2.0")

        ui.onNodeWithText("Выйти из аккаунта").performClick()
        ui.waitForText("Получить код")
        assertNull(AppCore.session.tokens.value)
    }
}
