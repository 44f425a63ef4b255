package com.belbenix.playchannels

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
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
    @get:Rule
    val app = AppRule()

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

    private fun node(text: String) =
        if (app.compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()) {
            app.compose.onAllNodes(hasText(text))[0]
        } else {
            app.compose.onAllNodes(hasContentDescription(text))[0]
        }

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
        view.draw(Canvas(bitmap))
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
