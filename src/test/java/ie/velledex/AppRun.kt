package ie.velledex

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app: not a test (surefire's default includes don't match the name); run it with
 *   mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 * It launches MainActivity under Robolectric, waits until the screen stops changing, prints its
 * text and writes a screenshot (with any dialog over it) to target/app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        var last = ""
        var stableSince = System.currentTimeMillis()
        rule.waitUntil(10_000) {
            val now = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap(::texts).joinToString("\n")
            if (now != last) { last = now; stableSince = System.currentTimeMillis() }
            System.currentTimeMillis() - stableSince > 500
        }
        val root = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        root.draw(canvas)
        // Robolectric lays a dialog's window out at (0,0): centre it over a scrim, as a device would.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d ->
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
        }
        val out = File("target/app.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val dialogs = rule.onAllNodes(isDialog()).fetchSemanticsNodes().size
        println("Foraging Ireland started (${rule.activity.javaClass.name}), $dialogs dialog(s)\n$last\nscreenshot: ${out.absolutePath}")
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap(::texts)
}
