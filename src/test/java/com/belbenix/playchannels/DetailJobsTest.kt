/*
 * Drives the whole app through AppRule with the demo account logged in. It opens a movie detail, a
 * series detail and the player from the catalogue. Assertions combine what the screen shows with
 * state read back from repositories (favourites, continue watching, saved positions) and from the
 * reports the panel recorded for "demo". The clickIcon and report helpers find wordless icon
 * buttons by position and send a problem report through its dialog.
 */
package com.belbenix.playchannels

import android.view.KeyEvent
import android.view.WindowManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Jobs 10-12: movie detail, series detail and the player, from the catalogue of a logged-in user. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class DetailJobsTest {
    /**
     * The rule runs logInDemo before each test, so every test starts from the logged-in catalogue.
     */
    @get:Rule
    val app = AppRule { logInDemo() }

    /**
     * Lazy, so the repositories are built on first use inside a test and not when the test class
     * is constructed.
     */
    private val positions by lazy { PlaybackPositionRepository(app.context) }
    private val continueWatching by lazy { ContinueWatchingRepository(app.context, positions) }

    /** The round icon buttons have no words: the star, then the red report button, are the last two. */
    private fun clickIcon(fromEnd: Int) {
        // Every string contains "", so hasText("", substring = true) matches any node that has
        // text. Negating both checks leaves only clickable nodes with no text and no content
        // description.
        val matcher = hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true)
        val all = app.compose.onAllNodes(matcher)
        // fromEnd 1 is the last wordless button and 2 the one before it, counted in semantics tree
        // order. The lookup throws if fewer such buttons exist.
        all[all.fetchSemanticsNodes().size - fromEnd].performClick()
        app.advance(300)
    }

    /**
     * Opens the report dialog through the last icon, picks the issue by its text, sends it, waits
     * for the confirmation, then advances 2 s before returning.
     */
    private fun report(issue: String) {
        clickIcon(1)
        app.click(issue)
        app.click("Enviar")
        app.waitForText("Relato enviado")
        app.advance(2_000)
    }

    /**
     * True while a button described "Pausar" exists, meaning the player is showing its pause
     * control.
     */
    private fun playing(): Boolean =
        app.compose.onAllNodes(hasContentDescription("Pausar")).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun movieDetailShowsItsInfoSimilarTitlesFavouriteAndReport() {
        app.click("Código Vermelho")
        app.waitForText("Uma analista descobre", substring = true)
        for (text in listOf("★ 7.4", "2024 | 02:04:00", "Ação", "Similares")) app.waitForText(text)
        // The one other title of category 2, not the movie itself, opens its own detail.
        app.advance(1_000)
        // useUnmergedTree counts every raw text node. Exactly one shows that the movie appears
        // only as its own heading and is left out of Similares.
        assertEquals(1, app.compose.onAllNodes(hasText("Código Vermelho"), useUnmergedTree = true).fetchSemanticsNodes().size)
        app.click("Noite em Lisboa")
        app.waitForText("Dois estranhos perdem", substring = true)
        app.advance(1_000)
        // The first movie's synopsis is gone, so the new detail has replaced the old one on
        // screen.
        assertTrue(app.compose.onAllNodes(hasText("Uma analista", substring = true)).fetchSemanticsNodes().isEmpty())
        app.waitForText("Código Vermelho")
        app.pressKey(KeyEvent.KEYCODE_BACK)
        app.waitForText("Uma analista descobre", substring = true)

        // The star, second from the end, toggles the favourite stored under movie_105.
        clickIcon(2)
        assertTrue(FavoritesRepository(app.context).isFavorite("movie_105"))
        report("Tela preta")
        // Only one report has been sent for demo, so first() is that report.
        val sent = app.standIns.panel.catalog.reportsOf("demo").first()
        assertEquals(listOf("movie", "105", "Código Vermelho", "Tela preta"),
            listOf(sent.contentType, "${sent.contentId}", sent.contentTitle, sent.issueType))

        app.pressKey(KeyEvent.KEYCODE_BACK)
        // Back on the catalogue, the Filmes tab's FAVORITOS shows the new favourite.
        app.click("Filmes")
        app.click("FAVORITOS")
        app.waitForText("Total: 1")
        app.waitForText("Código Vermelho")
    }

    @Test
    fun seriesDetailShowsSeasonsAndPlaysTheChosenEpisode() {
        app.click("Cidade Submersa")
        app.waitForText("Depois da grande cheia", substring = true)
        for (text in listOf("★ 8.1", "2022 | 2 Temporadas", "Ficção científica", "Temporada 2", "E03")) app.waitForText(text)
        app.waitForText("Episódios - Temporada 1")

        app.click("Temporada 2")
        app.waitForText("Episódios - Temporada 2")
        // E03 exists only in season 1, so its absence shows the episode list was replaced.
        assertTrue(app.compose.onAllNodes(hasText("E03")).fetchSemanticsNodes().isEmpty())
        app.click("E02")
        app.waitForText("Cidade Submersa - T2 E2")
        // The stand-in serves the clip only at episode 5005's URL, so a duration means the right URL.
        app.waitForText("00:02")
        // Playing an episode registers it in continue watching under "episode_" plus its id.
        assertEquals("episode_5005", continueWatching.getAll().first().contentKey)

        app.pressKey(KeyEvent.KEYCODE_BACK)
        // Back on the page, the series loads again at its first season.
        app.waitForText("Episódios - Temporada 1")
        // On the series page, "Assistir" plays the first episode of the first season.
        app.click("Assistir")
        app.waitForText("Cidade Submersa - T1 E1")
        app.waitForText("00:02")
        app.pressKey(KeyEvent.KEYCODE_BACK)

        app.waitForText("Depois da grande cheia", substring = true)
        clickIcon(2)
        assertTrue(FavoritesRepository(app.context).isFavorite("series_201"))
        report("Sem áudio")
        val sent = app.standIns.panel.catalog.reportsOf("demo").first()
        assertEquals(listOf("series", "201", "Sem áudio"), listOf(sent.contentType, "${sent.contentId}", sent.issueType))
    }

    @Test
    fun playerResumesWhereItPausedAndKeepsTheScreenOn() {
        // Both are lambdas, so each check reads the current window's flags. Infix `and` binds
        // tighter than `!=`, so keepOn tests the FLAG_KEEP_SCREEN_ON bit.
        val window = { app.compose.activity.window }
        val keepOn = { window().attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        app.click("Código Vermelho")
        app.waitForText("Uma analista descobre", substring = true)
        app.click("Reproducir")
        // Robolectric has no decoders: ExoPlayer gets ready with the clip's length and its clock runs.
        app.waitForText("00:02")
        app.waitForDescription("Pausar")
        app.waitForText("Código Vermelho")
        assertTrue(keepOn())
        // The continue-watching entry for movie_105 exists once and carries the title as its name.
        assertEquals("Código Vermelho", continueWatching.getAll().single { it.contentKey == "movie_105" }.name)

        // The clip lasts 2 s: pause early, so that a resumed run still plays for a while.
        app.advance(300)
        app.waitForDescription("Pausar").performClick()
        app.waitForDescription("Reproduzir")
        // The 300 ms advance before pausing, and the 2 s length of the clip, bound where the pause
        // can land.
        val paused = positions.getResumePositionMs("movie_105")
        assertTrue("paused at $paused", paused in 100..1_899)
        val percent = continueWatching.progressLabel("movie_105")!!.removeSuffix("%").toLong()
        // The percentage is the paused position over the 2000 ms clip: paused*100/2000 =
        // paused/20. For example, 900 ms gives 45, and 44..45 is accepted to allow a one-point
        // rounding gap.
        assertTrue("$percent% at $paused", percent in paused / 20 - 1..paused / 20)

        app.pressKey(KeyEvent.KEYCODE_BACK)
        app.waitForText("Uma analista descobre", substring = true)
        // Leaving the player clears the keep-screen-on flag.
        assertTrue(!keepOn())
        assertTrue(continueWatching.getForBrowseType(false).any { it.id == 105 })

        // Opened again, it starts from the saved position, not from 0.
        app.compose.onAllNodes(hasText("Reproducir") and hasClickAction())[0].performClick()
        // Pauses right away, so the saved position is read from a short second run.
        app.waitForDescription("Pausar").performClick()
        app.waitForDescription("Reproduzir")
        // A position no lower than the first pause shows playback resumed there and did not
        // restart from 0.
        assertTrue(positions.getResumePositionMs("movie_105") >= paused)

        // Played to the end, the title leaves continue watching.
        app.compose.onAllNodes(hasContentDescription("Reproduzir"))[0].performClick()
        // 3 s is longer than the 2 s clip, so playback reaches the end.
        app.advance(3_000)
        assertTrue(!playing())
        app.pressKey(KeyEvent.KEYCODE_BACK)
        app.waitForText("Uma analista descobre", substring = true)
        // A title played to the end is dropped from continue watching.
        assertTrue(continueWatching.getAll().none { it.contentKey == "movie_105" })
    }
}
