/*
 * Runs the search screen from the home with remote keys and the on-screen keyboard. NATIVE
 * graphics mode lets the test draw the window into a bitmap and read a pixel of the focused key.
 * After each key the clock advances 400 ms, longer than the search debounce, before the count is
 * read. The test then checks the filter chips, a query with no match, the delete key, and opening
 * a result and coming back to the same search.
 */
package com.belbenix.playchannels

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 9: search with the on-screen keyboard and the filter chips, from home and back. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SearchJobTest {
    @get:Rule
    val app = AppRule { logInDemo() }

    /**
     * Several nodes can share a text, so the first is clicked.
     */
    private fun click(text: String) = app.compose.onAllNodesWithText(text)[0].performClick()

    @Test
    fun keyboardQueryFiltersAndOpensAResult() {
        app.waitForText("Filmes recentes", timeoutMs = 30_000)
        app.compose.onNodeWithContentDescription("Buscar").performClick()
        app.waitForText("Use o teclado ao lado para buscar")

        // The key that the remote's focus lands on turns red.
        app.pressKey(KeyEvent.KEYCODE_DPAD_DOWN)
        // Down then right puts focus on the B key, which the next lookup requires.
        app.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.advance(200)
        val key = app.compose.onNode(hasText("B") and isFocused()).fetchSemanticsNode().boundsInWindow
        val view = app.compose.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Samples 4 px inside the key's left edge at its vertical centre; a red channel above 150
        // of 255 counts as red.
        assertTrue(Color.red(shot.getPixel(key.left.toInt() + 4, key.center.y.toInt())) > 150)

        // One character keeps the hint; two show the results after the debounce.
        click("R")
        app.advance(400)
        app.waitForText("Use o teclado ao lado para buscar")
        click("A")
        app.advance(400)
        // The query R then A is shown in lower case.
        app.waitForText("ra")
        app.waitForText("7 resultado(s)")

        // Anime series only under Animes.
        click("Animes")
        app.waitForText("1 resultado(s)")
        app.waitForText("Dragon Ball: Torneio Estelar")
        click("Séries")
        app.waitForText("2 resultado(s)")
        click("Tudo")
        app.waitForText("7 resultado(s)")

        click("Espaço")
        click("X")
        app.advance(400)
        // Espaço adds a space, so the query becomes ra x.
        app.waitForText("Nenhum resultado para \"ra x\"")
        app.compose.onNodeWithContentDescription("Apagar").performClick()
        app.advance(400)
        // Apagar removes only the last character, leaving ra with its space and the seven results
        // again.
        app.waitForText("7 resultado(s)")

        click("Dragon Ball: Torneio Estelar")
        app.waitForText("Lutadores de toda a galáxia", substring = true)
        app.advance(1_000)
        // No keyboard on screen shows the details page has replaced the search.
        check(app.compose.onAllNodesWithText("TECLADO").fetchSemanticsNodes().isEmpty())
        // Back returns to the search as it was left.
        app.pressKey(KeyEvent.KEYCODE_BACK)
        app.waitForText("TECLADO")
        // The space typed before the delete is still in the query.
        app.waitForText("ra ")
        app.waitForText("7 resultado(s)")
    }
}
