// Stand-in for the device: starts the server stand-in and MainActivity under Robolectric, as a user
// starting the app would, then prints what the screen shows and saves a screenshot
// (target/screen.png). With -Dstart.phone=+7… that number is signed in first, so the chat list shows.
package com.selvevik.android.stub

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.selvevik.android.AppCore
import com.selvevik.android.MainActivity
import com.selvevik.android.ServerConfig
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val ui = createEmptyComposeRule()

    @Test fun start() {
        val server = ChatServerStub()
        AndroidKeyStoreStub.install()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        ServerConfig.set(context, server.start())
        System.getProperty("start.phone")?.let { phone ->
            AppCore.init(context)
            runBlocking { AppCore.session.requestCode(phone); AppCore.session.verify(phone, AppCore.session.lastDevCode!!) }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            Thread.sleep(2_000)
            ui.waitForIdle()
            println(ui.onRoot(useUnmergedTree = true).printToString())
            val shot = File("target/screen.png")
            shot.outputStream().use { out -> ui.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, out) }
            println("screenshot: ${shot.absolutePath}")
        }
        server.stop()
    }
}
