/*
 * Signs in through the UI against a ServerRule with no signed-in account: a code request, a wrong
 * code refused, then the test code pasted to reach the chat list. Afterwards it builds a second
 * SessionManager over the same encrypted token store and keystore key provider to show the tokens
 * survive a process restart.
 */
package com.selvevik.android

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.selvevik.android.data.AndroidKeystoreKeyProvider
import com.selvevik.android.data.EncryptedPrefsTokenStore
import com.selvevik.android.data.HttpAuthApi
import com.selvevik.android.data.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule(order = 0) val app = ServerRule()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()

    @Test fun signInRefusesAWrongCodeThenLandsOnTheChatListAndSurvivesARestart() {
        ui.onNodeWithText("Номер телефона").performTextInput("7 999 111-22-33")
        ui.onNodeWithText("Получить код").performClick()
        // The server returns a test code that the screen shows; the paste button below enters it.
        ui.waitForText("Тестовый код", substring = true)
        // The confirmation text shows the typed number in its normalized display form.
        ui.onNodeWithText("Мы отправили код подтверждения на номер +7 (999) 111-22-33").assertExists()

        ui.onNodeWithText("Код подтверждения").performTextInput("000000")
        ui.onNodeWithText("Войти").performClick()
        ui.waitForText("Неверный код")

        ui.onNodeWithText("Вставить").performClick()
        ui.waitForText("Чаты")
        // The sender id is the account id prefixed with "acc:".
        assertEquals("acc:" + AppCore.session.tokens.value!!.accountId, AppCore.session.getSenderId())

        // A new process reads the tokens back from the encrypted store.
        val restarted = SessionManager(HttpAuthApi(app.url), EncryptedPrefsTokenStore(app.context), AndroidKeystoreKeyProvider(), "Android")
        // The new manager loads the stored tokens at construction, matching the live session's
        // value.
        assertEquals(AppCore.session.tokens.value, restarted.tokens.value)
    }
}
