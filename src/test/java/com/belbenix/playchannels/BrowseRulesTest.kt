/*
 * Checks the browse selection rules on the view models themselves, without drawing any screen. The
 * rules covered are the sidebar defaults, requested categories and type switches in
 * BrowseViewModel, stale loads being dropped, favourites and continue watching, the kids and anime
 * name matchers, and the anime fallback in AnimeViewModel. Each view model gets a real
 * XtreamService from service(), which starts StandIns with a catalogue and remembers them so
 * stop() can shut them after the test. Tests call initialize or select, then use awaitMain to wait
 * for the state flows before asserting.
 */
package com.belbenix.playchannels

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.library.FavoriteEntry
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.library.PlaybackLaunch
import com.belbenix.playchannels.data.model.KidsCategorySection
import com.belbenix.playchannels.data.model.isAnimeCategory
import com.belbenix.playchannels.data.model.isKidsCategory
import com.belbenix.playchannels.data.model.sortKidsSections
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import com.belbenix.playchannels.stubs.Catalog
import com.belbenix.playchannels.stubs.StandIns
import com.belbenix.playchannels.ui.anime.AnimeViewModel
import com.belbenix.playchannels.ui.browse.BrowseSidebarSection
import com.belbenix.playchannels.ui.browse.BrowseType
import com.belbenix.playchannels.ui.browse.BrowseViewModel
import kotlinx.coroutines.CompletableDeferred
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The selection rules of jobs 6-8: browse sidebar defaults, kids and anime matching and sorting. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class BrowseRulesTest {
    /**
     * A getter, so each use asks ApplicationProvider again for the application context.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Nullable because the name-matching test never calls service(), so stop() must cope with it
     * never being set.
     */
    private var standIns: StandIns? = null

    @After
    fun stop() {
        standIns?.stop()
    }

    /**
     * Each call starts a fresh set of servers with the given catalogue, records them for stop(),
     * points the app's panel settings at them, and builds the app's own XtreamService on their
     * Xtream base URL.
     */
    private fun service(catalog: Catalog = Catalog.load()): XtreamService {
        val started = StandIns.start(catalog = catalog).also { standIns = it }
        AppRule.pointPanelAt(context, started)
        return NetworkModule.provideXtreamService(context, started.xtream.baseUrl)
    }

    /**
     * The default argument calls service(), so calling this without a service starts servers.
     * ContinueWatchingRepository gets the same PlaybackPositionRepository, so the two share saved
     * positions.
     */
    private fun browseViewModel(service: XtreamService = service()): BrowseViewModel {
        val positions = PlaybackPositionRepository(context)
        return BrowseViewModel(service, FavoritesRepository(context), ContinueWatchingRepository(context, positions))
    }

    /**
     * Item names in display order, compared as whole lists in the assertions.
     */
    private fun BrowseViewModel.names() = items.value.map { it.name }

    /**
     * Throws if the sidebar has no item for that section, so call it only after the categories
     * have loaded.
     */
    private fun BrowseViewModel.select(section: BrowseSidebarSection) =
        selectSidebarItem(sidebarItems.value.first { it.section == section })

    @Test
    fun sidebarSelectsTheFirstOrTheRequestedCategoryAndSwitchingTypeReloads() {
        val vm = browseViewModel()
        vm.initialize("demo", "demo123", BrowseType.MOVIES)
        // Items arrive asynchronously. The sidebar lists the two fixed entries, FAVORITOS and
        // CONTINUAR, first, and then the server's movie categories in server order.
        awaitMain { vm.items.value.isNotEmpty() }
        assertEquals(
            listOf("FAVORITOS", "CONTINUAR", "Netflix", "Prime Video", "Ação", "Filmes Infantil"),
            vm.sidebarItems.value.map { it.label },
        )
        // With no initialCategoryId, the first server category is selected, which is
        // sidebarItems[2].
        assertEquals("Netflix", vm.selectedSidebarItem.value?.label)
        assertEquals(listOf("Horizonte Perdido", "O Último Sinal", "A Casa do Lago Escuro"), vm.names())

        // Categories loaded: a requested id is selected, an unknown one keeps the selection.
        vm.initialize("demo", "demo123", BrowseType.MOVIES, initialCategoryId = "3")
        // The wait is on the names because the items for category 3 load after the selection
        // changes.
        awaitMain { vm.names() == listOf("Fúria na Estrada", "Operação Tempestade") }
        assertEquals("Ação", vm.selectedSidebarItem.value?.label)
        // Id "99" matches no loaded category, so no wait is needed: the assertions show that the
        // selection and items from category 3 are left as they were.
        vm.initialize("demo", "demo123", BrowseType.MOVIES, initialCategoryId = "99")
        assertEquals("Ação", vm.selectedSidebarItem.value?.label)
        assertEquals(listOf("Fúria na Estrada", "Operação Tempestade"), vm.names())

        // Another type drops the movie lists at once, then loads its own categories; the
        // requested id is honoured on that first load too.
        vm.initialize("demo", "demo123", BrowseType.SERIES, initialCategoryId = "14")
        // Checked without waiting, so initialize clears items, sidebar and selection synchronously
        // when the type changes.
        assertTrue(vm.items.value.isEmpty() && vm.sidebarItems.value.isEmpty())
        assertNull(vm.selectedSidebarItem.value)
        awaitMain { vm.items.value.isNotEmpty() }
        // Index 2 is again the first server category, after the two fixed entries.
        assertEquals("Séries Netflix", vm.sidebarItems.value[2].label)
        // The requested "14" wins over the first category, even on the series' first load.
        assertEquals("Drama", vm.selectedSidebarItem.value?.label)
        assertEquals(listOf("Herança de Sangue", "Vozes do Sertão"), vm.names())
    }

    @Test
    fun anEarlierSlowerLoadNeverOverwritesTheLaterChoice() {
        // The real service that the wrapper below delegates to.
        val server = service()
        // A var, because the second half needs a fresh gate; a deferred that is already completed
        // would not hold anything back.
        var gate = CompletableDeferred<Unit>()
        // Counts the category "1" requests that reached the gate; it is read from the test thread
        // inside awaitMain conditions.
        var held = 0
        // The Netflix movies (category 1) answer only when the test opens the gate.
        val vm = browseViewModel(object : XtreamService by server {
            override suspend fun getVodStreams(user: String, pass: String, categoryId: String?) =
                server.getVodStreams(user, pass, categoryId).also {
                    if (categoryId == "1") {
                        held++
                        gate.await()
                    }
                }
        })
        val action = listOf("Fúria na Estrada", "Operação Tempestade")
        vm.initialize("demo", "demo123", BrowseType.MOVIES)
        // held == 1 means the default load of the first category is parked at the gate.
        awaitMain { held == 1 }
        // The later choice, category "3", is made while the earlier load is still pending.
        vm.initialize("demo", "demo123", BrowseType.MOVIES, initialCategoryId = "3")
        awaitMain { vm.names() == action }
        // Opening the gate lets the earlier result for category "1" finish after the later one has
        // already been shown.
        gate.complete(Unit)
        // The condition is already true; this only gives the released load a turn before the
        // assertion checks that it was discarded.
        awaitMain { true }
        assertEquals(action, vm.names())

        // The same while the other type is loading.
        gate = CompletableDeferred()
        // Asking for category "1" again parks a second request at the gate, so held reaches 2.
        vm.initialize("demo", "demo123", BrowseType.MOVIES, initialCategoryId = "1")
        awaitMain { held == 2 }
        // The type is switched while the movie load is held.
        vm.initialize("demo", "demo123", BrowseType.SERIES)
        awaitMain { vm.names() == listOf("Cidade Submersa") }
        gate.complete(Unit)
        awaitMain { true }
        assertEquals(listOf("Cidade Submersa"), vm.names())
    }

    @Test
    fun favouritesAndContinueWatchingFollowTheTypeAndNeedASavedPosition() {
        // Favourites are seeded before the view model exists: one movie in category "3" and one
        // series in category "14".
        val favorites = FavoritesRepository(context)
        favorites.toggle(FavoriteEntry.movie(106, "Fúria na Estrada", null, "3"))
        favorites.toggle(FavoriteEntry.series(205, "Herança de Sangue", null, "14"))
        val positions = PlaybackPositionRepository(context)
        val continueWatching = ContinueWatchingRepository(context, positions)
        // Only movie_105 and episode_5012 get saved positions, 40_000 of 100_000 ms and 10_000 of
        // 100_000 ms. movie_104 is registered without one and must stay out of CONTINUAR.
        positions.savePosition("movie_105", 40_000, 100_000)
        positions.savePosition("episode_5012", 10_000, 100_000)
        listOf(
            PlaybackLaunch("", "movie_105", "Código Vermelho", mediaId = 105),
            PlaybackLaunch("", "movie_104", "Noite em Lisboa", mediaId = 104),
            PlaybackLaunch("", "episode_5012", "Naruto: Arco Final", mediaId = 5012, isSeries = true, seriesId = 202),
        ).forEach { continueWatching.register(it.toContinueEntry()) }

        val vm = browseViewModel()
        vm.initialize("demo", "demo123", BrowseType.MOVIES)
        awaitMain { vm.items.value.isNotEmpty() }
        // select runs only after the wait, because it looks the section up in the loaded sidebar.
        vm.select(BrowseSidebarSection.FAVORITES)
        // No wait is needed, so selecting FAVORITOS fills the items at once. The series favourite
        // is left out because the type is MOVIES.
        assertEquals(listOf("Fúria na Estrada"), vm.names())
        vm.select(BrowseSidebarSection.CONTINUE)
        // movie_104 is absent because it has no saved position, and the episode is absent because
        // it belongs to SERIES.
        assertEquals(listOf("Código Vermelho"), vm.names())

        vm.initialize("demo", "demo123", BrowseType.SERIES)
        awaitMain { vm.items.value.isNotEmpty() }
        vm.select(BrowseSidebarSection.FAVORITES)
        // Now only the series favourite appears; the movie favourite is filtered out by type.
        assertEquals(listOf("Herança de Sangue"), vm.names())
        vm.select(BrowseSidebarSection.CONTINUE)
        // An episode opens its series.
        assertEquals(listOf(202 to "Naruto: Arco Final"), vm.items.value.map { it.id to it.name })
    }

    @Test
    fun kidsAndAnimeCategoriesMatchByNameAndKidsSectionsSort() {
        listOf("Filmes Infantil", "KIDS", "Desenhos", "Família", "Cartoon Network", "Crianças").forEach {
            // The category name doubles as the assertion message, so a failure names the string
            // that was misjudged.
            assertTrue(it, isKidsCategory(it))
        }
        // "Animes" is not a kids category, so these anime and kids names do not overlap.
        listOf("Ação", "Drama", "Animes").forEach { assertFalse(it, isKidsCategory(it)) }
        listOf("Animes", "ANIMÉ Legendado", "Séries Anime").forEach { assertTrue(it, isAnimeCategory(it)) }
        // "Animação" must not match even though it starts with the same letters as "Animes".
        listOf("Animação", "Desenhos Infantil", "Drama").forEach { assertFalse(it, isAnimeCategory(it)) }

        // The input order is deliberately mixed.
        val titles = listOf("DESENHOS INFANTIL", "ESPECIAL NATAL", "AVENTURA KIDS", "FILMES INFANTIL", "CLÁSSICOS")
        // FILMES INFANTIL moves to the front and DESENHOS INFANTIL to the end. The other three
        // keep their input order between them: ESPECIAL NATAL, AVENTURA KIDS, CLÁSSICOS.
        assertEquals(
            listOf("FILMES INFANTIL", "ESPECIAL NATAL", "AVENTURA KIDS", "CLÁSSICOS", "DESENHOS INFANTIL"),
            sortKidsSections(titles.map { KidsCategorySection(it, it, emptyList()) }).map { it.title },
        )
    }

    @Test
    fun animesFallBackToAnimeLookingSeriesWithoutAnAnimeCategory() {
        // The stand-in's data with its one anime category renamed, so no category name says anime.
        val catalog = Catalog.load().apply {
            // Series category "12" gets category_name set in the loaded catalogue's JSON object.
            // This happens before service(catalog) starts the servers, so the served category list
            // carries the new name.
            file.seriesCategories.first { it["category_id"].asString == "12" }.addProperty("category_name", "Japoneses")
        }
        // AnimeViewModel takes only the service, with no repositories.
        val vm = AnimeViewModel(service(catalog))
        vm.loadAnimes("demo", "demo123")
        awaitMain { vm.featured.value.isNotEmpty() }

        // Series whose genre says anime, newest first, in one section.
        val section = vm.sections.value.single()
        assertEquals("ANIMES", section.title)
        assertEquals(listOf("Naruto: Arco Final", "Dragon Ball: Torneio Estelar"), section.items.map { it.name })
        // Shortcuts come in a different order from the section (203 before 202), pairing each
        // label with its series id.
        assertEquals(listOf("Dragon Ball" to 203, "Naruto" to 202), vm.shortcuts.value.map { it.label to it.seriesId })
        assertEquals(listOf("Naruto: Arco Final", "Dragon Ball: Torneio Estelar"), vm.featured.value.map { it.title })
    }
}
