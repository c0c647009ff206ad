package com.dalbenia.mobile

import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.dalbenia.mobile.feature.home.checkin.CameraFrames
import com.dalbenia.mobile.testing.TestBackend
import com.dalbenia.stubs.FolderCamera
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine (README's start command), not a test: the stand-in backend and
 * `MainActivity` under Robolectric, its host here, with a screenshot of what it shows after the
 * splash. Native graphics (the screenshot) load on x86-64 only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DalbeniaApplication::class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        println("Stand-in backend: ${TestBackend.stub.baseUrl}")
        // The camera is a device: the stand-in hands the check-in scanner the newest image of its folder
        loadKoinModules(module { single { CameraFrames(FolderCamera()::next) } })
        ActivityScenario.launch(MainActivity::class.java).use {
            repeat(40) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(5)
            }
            val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "app.png")
            out.parentFile.mkdirs()
            out.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot of the first screen: ${out.absolutePath}")
        }
    }
}
