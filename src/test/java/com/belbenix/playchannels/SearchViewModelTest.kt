/*
 * Tests SearchViewModel directly against the Xtream server from StandIns. start initialises the
 * demo account and waits until catalogLoaded is true. search sets the query and idles the main
 * looper 300 ms, past the 250 ms debounce, before reading names; filtered changes only the chip,
 * which applies at once. The tests cover word matching, name order, the short-query rule, the
 * keyboard's space handling and each chip.
 */
package com.belbenix.playchannels

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.stubs.StandIns
import com.belbenix.playchannels.ui.search.SearchFilter
import com.belbenix.playchannels.ui.search.SearchViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Job 9's rules: matching every word, the short-query rule, sorting and the filter chips. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SearchViewModelTest {
    /**
     * A getter, so each use asks ApplicationProvider again.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var standIns: StandIns
    private lateinit var vm: SearchViewModel

    @Before
    fun start() {
        standIns = StandIns.start()
        AppRule.pointPanelAt(context, standIns)
        vm = SearchViewModel(NetworkModule.provideXtreamService(context, standIns.xtream.baseUrl))
        vm.initialize("demo", "demo123")
        awaitMain { vm.catalogLoaded.value }
    }

    @After
    fun stop() = standIns.stop()

    /** Types [query] and lets the debounce pass. */
    private fun search(query: String): List<String> {
        vm.updateQuery(query)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return vm.results.value.map { it.name }
    }

    private fun filtered(filter: SearchFilter): List<String> {
        vm.setFilter(filter)
        return vm.results.value.map { it.name }
    }

    @Test
    fun everyWordMustAppearInAnyOrderShortQueriesClearAndSpacesStaySingle() {
        assertEquals(listOf("Dragon Ball: Torneio Estelar"), search("torneio dragon"))
        // sonic matches another title, but no title has both words, so nothing is returned.
        assertEquals(emptyList<String>(), search("dragon sonic"))
        // Sorted by name, movies and series together.
        assertEquals(
            listOf(
                "Barbie e o Reino de Cristal", "Bob Esponja: Dias de Praia", "Cidade Submersa",
                "Herança de Sangue", "Operação Tempestade",
            ),
            search("DE"),
        )
        // The debounce: results stay until 250 ms after the last key.
        vm.updateQuery(" d ")
        assertEquals(5, vm.results.value.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(emptyList<Any>(), vm.results.value)

        // The keyboard's space never leads nor doubles.
        vm.updateQuery("")
        vm.appendSpace()
        assertEquals("", vm.query.value)
        vm.appendToQuery("n")
        vm.appendSpace()
        vm.appendSpace()
        vm.appendToQuery("a")
        assertEquals("n a", vm.query.value)
    }

    @Test
    fun chipsFilterByTypeWithAnimeOnlyUnderAnimesAndKidsByCategory() {
        // ra also matches inside words, as in Fúria, Dragão and Praia.
        assertEquals(
            listOf(
                "Bob Esponja: Dias de Praia", "Dragon Ball: Torneio Estelar", "Fúria na Estrada",
                "Herança de Sangue", "O Pequeno Dragão", "Operação Tempestade", "Sonic: Aventura Azul",
            ),
            search("ra"),
        )
        assertEquals(
            listOf("Fúria na Estrada", "O Pequeno Dragão", "Operação Tempestade", "Sonic: Aventura Azul"),
            filtered(SearchFilter.MOVIES),
        )
        // Dragon Ball matches ra but is left out of SERIES.
        assertEquals(listOf("Bob Esponja: Dias de Praia", "Herança de Sangue"), filtered(SearchFilter.SERIES))
        assertEquals(listOf("Dragon Ball: Torneio Estelar"), filtered(SearchFilter.ANIME))
        // KIDS goes by category, so it mixes a series with two movies.
        assertEquals(
            listOf("Bob Esponja: Dias de Praia", "O Pequeno Dragão", "Sonic: Aventura Azul"),
            filtered(SearchFilter.KIDS),
        )
        // The filter stays for the next query.
        assertEquals(listOf("Barbie e o Reino de Cristal", "Bob Esponja: Dias de Praia"), search("de"))
    }
}
