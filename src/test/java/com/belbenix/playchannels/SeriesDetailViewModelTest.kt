package com.belbenix.playchannels

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.stubs.StandIns
import com.belbenix.playchannels.ui.detail.SeriesDetailViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** SeriesDetailViewModel's season and episode rules, loaded from the Xtream stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SeriesDetailViewModelTest {
    /**
     * One application context serves both the session and the Xtream service, so both see the same
     * stored login.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var standIns: StandIns
    private lateinit var session: ServerSession

    @Before
    fun start() {
        standIns = StandIns.start()
        session = ServerSession(context)
        session.saveLogin(standIns.xtream.baseUrl, "Servidor Demo", "demo", "demo123", null)
    }

    /**
     * Both servers bind to free ports, so stopping them here lets the next test start without
     * clashing.
     */
    @After
    fun stop() = standIns.stop()

    /**
     * Each call builds its own view model and service, so the second load in a test starts from
     * empty state.
     */
    private fun loaded(seriesId: Int) =
        SeriesDetailViewModel(NetworkModule.provideXtreamService(context, standIns.xtream.baseUrl), session).apply {
            loadSeries("demo", "demo123", seriesId)
            awaitMain { !isLoading.value }
        }

    @Test
    fun seasonsComeFromTheServerAndEachSeasonPlaysItsOwnEpisodes() {
        val vm = loaded(201)
        assertEquals(listOf("Temporada 1", "Temporada 2"), vm.seasons.value.map { it.displayName })
        assertEquals(1, vm.selectedSeason.value)
        assertEquals(listOf(5001, 5002, 5003), vm.episodes.value.map { it.episodeId })
        // With no episode given, the title uses the first episode of the selected season, which is
        // episode 1 of season 1.
        assertEquals("Cidade Submersa - T1 E1", vm.playTitle())

        vm.selectSeason(2)
        assertEquals(listOf(5004, 5005), vm.episodes.value.map { it.episodeId })
        val last = vm.episodes.value.last()
        assertEquals("Cidade Submersa - T2 E2", vm.playTitle(last))
        assertEquals("${standIns.xtream.baseUrl}/series/demo/demo123/5005.mp4", vm.playUrl(last))
        // A blank extension from the server leaves the id without a trailing dot.
        assertEquals("${standIns.xtream.baseUrl}/series/demo/demo123/5005", vm.playUrl(last.copy(containerExtension = "")))
        assertEquals("episode_5005", vm.playContentId(last))
        // Without an episode the first of the chosen season plays.
        assertEquals("episode_5004", vm.playContentId())
        assertEquals("Cidade Submersa - T2 E1", vm.playTitle())

        // A single season keyed by its number keeps the server's map.
        val single = loaded(203)
        assertEquals(listOf(1), single.seasons.value.map { it.seasonNumber })
        assertEquals(listOf(5021, 5022), single.episodes.value.map { it.episodeId })
    }

    @Test
    fun anUnknownSeriesLeavesNothingToPlay() {
        val vm = loaded(999)
        assertEquals(emptyList<Int>(), vm.seasons.value.map { it.seasonNumber })
        assertEquals("Série", vm.playTitle())
        assertNull(vm.playUrl())
        assertNull(vm.playContentId())
    }
}
