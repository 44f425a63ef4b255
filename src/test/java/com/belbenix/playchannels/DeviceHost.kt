package com.belbenix.playchannels

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.KeyEvent
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.stubs.PanelStandIn.AutotestMode
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command's device: runs MainActivity under Robolectric against the stand-ins and lets
 * a person drive it as a TV remote would. Actions come one a line from the file named by
 * -Dhost.actions (or standard input): `click TEXT`, `type N TEXT` (into the Nth text field),
 * `key UP|DOWN|LEFT|RIGHT|CENTER|BACK`, `back`, `wait MS`. After each one it prints the texts on
 * the screen (> focused, [ ] clickable, { } text field) and saves a screenshot in
 * target/device-host/. Not a test: Surefire's default includes skip it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class DeviceHost {
    // -Dhost.autotest=MANUAL_LOGIN or CHATBOT_OFF sets how the panel stand-in's autotest.php answers.
    @get:Rule
    val app = AppRule { System.getProperty("host.autotest")?.let { standIns.panel.autotestMode = AutotestMode.valueOf(it) } }

    private val shots = File("target/device-host").apply { mkdirs() }

    @Test
    fun run() {
        app.advance(500)
        show(0, "start")
        val input = System.getProperty("host.actions")?.let { File(it).bufferedReader() } ?: System.`in`.bufferedReader()
        input.lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEachIndexed { index, line ->
                runCatching { perform(line) }.onFailure { println("! $line: ${it.message}") }
                app.advance(400)
                show(index + 1, line)
            }
    }

    private fun perform(line: String) {
        val verb = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "")
        when (verb) {
            // Clicks through the semantics action, so an element below the screen edge works too.
            "click" -> node(rest).performSemanticsAction(SemanticsActions.OnClick)
            "type" -> {
                app.type(rest.substringBefore(' ').toInt() - 1, rest.substringAfter(' ', ""))
            }
            "key" -> key(rest.uppercase())
            "back" -> key("BACK")
            "wait" -> app.advance(rest.toLong())
            else -> error("unknown action")
        }
    }

    // The clickable element with the text first, as AppRule.click, then any with the text, then the description.
    private fun node(text: String) =
        listOf(hasText(text) and hasClickAction(), hasText(text))
            .firstOrNull { app.compose.onAllNodes(it).fetchSemanticsNodes().isNotEmpty() }
            .let { app.compose.onAllNodes(it ?: hasContentDescription(text))[0] }

    private fun key(name: String) {
        val code = KeyEvent.keyCodeFromString(if (name == "BACK") "KEYCODE_BACK" else "KEYCODE_DPAD_$name")
        check(code != KeyEvent.KEYCODE_UNKNOWN) { "unknown key" }
        app.pressKey(code)
    }

    private fun show(step: Int, action: String) {
        println("=== $step: $action")
        app.compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, 0) }
        val view = app.compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // An open dialog has a window of its own: drawn over the activity, dimmed and centred as on the device.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            val window = dialog.window!!
            if (window.attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((window.attributes.dimAmount * 255).toInt(), 0, 0, 0))
            }
            canvas.save()
            canvas.translate((view.width - window.decorView.width) / 2f, (view.height - window.decorView.height) / 2f)
            window.decorView.draw(canvas)
            canvas.restore()
        }
        val file = File(shots, "step-%02d.png".format(step))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(screenshot: ${file.path})")
    }

    private fun print(node: SemanticsNode, depth: Int) {
        val config = node.config
        val words = listOfNotNull(
            config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "{$it}" },
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
        ).filter { it.isNotBlank() }
        val focused = config.getOrNull(SemanticsProperties.Focused) == true
        val clickable = config.contains(SemanticsActions.OnClick)
        if (words.isNotEmpty() || focused) {
            val mark = (if (focused) "> " else "  ") + "  ".repeat(depth)
            val text = words.joinToString(" ")
            println(mark + if (clickable) "[$text]" else text)
        }
        node.children.forEach { print(it, depth + 1) }
    }
}
