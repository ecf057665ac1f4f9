package com.example.luntan

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here (README): launches MainActivity under Robolectric, its host, with the
 * stand-in servers running, and leaves target/screen.png and the screen's texts in target/screen.txt.
 * Not a test: run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun start() {
        StubServer.start()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            composeRule.waitForIdle()
            // waitForIdle can return before the app's off-main-thread loads finish. The fixed
            // pause gives them time, and the second waitForIdle settles what they changed before
            // the capture.
            Thread.sleep(3000)
            composeRule.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The decor view must already have a non-zero size, since createBitmap throws on a
                // zero width or height. NATIVE graphics mode is what makes draw() produce real
                // pixels.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            // The unmerged tree at unlimited depth prints every node's text, not just the merged
            // top-level nodes.
            File("target/screen.txt").writeText(composeRule.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
        }
    }
}
