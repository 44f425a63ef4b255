package com.belbenix.playchannels

import android.view.KeyEvent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.library.FavoriteEntry
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.library.PlaybackLaunch
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Jobs 6-8: the Filmes/Séries, Animes and Crianças tabs of home, as a logged-in user sees them. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class BrowseTabsTest {
    @get:Rule
    val app = AppRule { context ->
        logInDemo()
        // The same title in FAVORITOS and CONTINUAR, as a favourite that was watched.
        FavoritesRepository(context).toggle(FavoriteEntry.movie(105, "Código Vermelho", null, "2"))
        val positions = PlaybackPositionRepository(context)
        positions.savePosition("movie_105", 40_000, 100_000)
        ContinueWatchingRepository(context, positions).run {
            register(PlaybackLaunch("", "movie_105", "Código Vermelho", mediaId = 105, categoryId = "2").toContinueEntry())
            updateProgress("movie_105", 40_000, 100_000)
            // Registered but never played: no saved position, so not listed.
            register(PlaybackLaunch("", "movie_104", "Noite em Lisboa", mediaId = 104, categoryId = "2").toContinueEntry())
        }
    }

    private fun click(text: String) = app.compose.onAllNodesWithText(text)[0].performClick()

    private fun shown(text: String) = app.compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun top(text: String) = app.compose.onAllNodesWithText(text)[0].fetchSemanticsNode().positionInRoot.y

    private fun openTab(label: String) {
        app.waitForText("Filmes recentes", timeoutMs = 30_000)
        click(label)
    }

    @Test
    fun filmesAndSeriesListCategoriesFavouritesAndContinueWatching() {
        openTab("Filmes")
        // The first server category is selected, newest first, with its total.
        app.waitForText("Total: 3")
        app.waitForText("A Casa do Lago Escuro")
        assertTrue(top("FAVORITOS") < top("CONTINUAR") && top("CONTINUAR") < top("Netflix"))
        assertTrue(shown("Horizonte Perdido") && shown("O Último Sinal"))

        click("FAVORITOS")
        app.waitForText("Código Vermelho")
        app.waitForText("Total: 1")

        click("CONTINUAR")
        app.waitForText("40%")
        assertTrue(shown("Total: 1") && !shown("Noite em Lisboa"))

        // Back in FAVORITOS the same title shows no percentage.
        click("FAVORITOS")
        app.advance(300)
        assertTrue(shown("Código Vermelho") && !shown("40%"))

        // A sync drops the browse lists; the open tab loads them again.
        app.compose.onNodeWithContentDescription("Sincronizar").performClick()
        app.waitForText("Total: 3")
        assertTrue(shown("Netflix") && shown("CONTINUAR"))

        // Switching type reloads the series categories.
        click("Séries")
        app.waitForText("Séries Netflix")
        app.waitForText("Cidade Submersa")
        assertTrue(shown("Total: 1") && !shown("Código Vermelho"))

        click("Cidade Submersa")
        app.waitForText("Temporadas")
        app.waitForText("Depois da grande cheia", substring = true)
    }

    @Test
    fun animesShowsAnimeSectionsShortcutsAndFeatured() {
        openTab("Animes")
        app.waitForText("ANIMES")
        app.waitForText("Dragon Ball: Torneio Estelar")
        // Featured hero: the newest anime series enriched with its info.
        app.waitForText("★ 8,5 | 2023 | Anime, Ação")
        assertTrue(shown("Naruto") && shown("Dragon Ball"))
        assertTrue(!shown("One Piece") && !shown("Herança de Sangue"))

        click("Dragon Ball")
        app.waitForText("Temporadas")
        app.waitForText("Lutadores de toda a galáxia", substring = true)
    }

    @Test
    fun criancasShowsKidsSectionsAndPlaysAFeaturedMovie() {
        openTab("Crianças")
        app.waitForText("DESENHOS INFANTIL")
        app.waitForText("FILMES INFANTIL")
        app.waitForText("Bob Esponja: Dias de Praia")
        assertTrue(top("FILMES INFANTIL") < top("DESENHOS INFANTIL"))
        // The best-rated kids movie leads the featured titles.
        app.waitForText("★ 7,6 | 2021 | Animação, Aventura | 1h 24min")
        listOf("Sonic", "Bob Esponja", "Barbie").forEach { app.waitForText(it) }
        assertTrue(!shown("Shrek"))

        // A kids series opens its detail.
        click("Bob Esponja")
        app.waitForText("A turma do fundo do mar", substring = true)
        app.waitForText("Temporadas")
        app.pressKey(KeyEvent.KEYCODE_BACK)

        // A featured kids movie plays directly.
        app.waitForText("FILMES INFANTIL")
        app.advance(1_000) // let the detail's own "Assistir" leave with its exit transition
        click("Assistir")
        app.waitForDescription("Avançar 10 segundos", timeoutMs = 30_000)
        val registered = ContinueWatchingRepository(app.context, PlaybackPositionRepository(app.context)).getAll()
        assertEquals("movie_110", registered.first().contentKey)
    }
}
