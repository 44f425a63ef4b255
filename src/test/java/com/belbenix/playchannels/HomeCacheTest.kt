/*
 * Tests HomeCacheRepository and the cache-first home loading of HomeViewModel against an Xtream
 * server started fresh for each test. Cache rows are keyed by CacheKeys.account(user, serverUrl).
 * prepareHome shows a cached payload at once, refreshes it from the server, writes the result
 * back, and keeps the cached payload when the server fails. awaitMain waits for a condition, while
 * settle runs for a fixed real time so that failures and late results have a chance to appear.
 */
package com.belbenix.playchannels

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.cache.AppDatabase
import com.belbenix.playchannels.data.cache.CacheKeys
import com.belbenix.playchannels.data.cache.HomeCacheEntity
import com.belbenix.playchannels.data.cache.HomeCachePayload
import com.belbenix.playchannels.data.cache.HomeCacheRepository
import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.stubs.StandIns
import com.belbenix.playchannels.ui.home.HomeViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class HomeCacheTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val repository = HomeCacheRepository(context)
    private lateinit var standIns: StandIns
    private lateinit var serverUrl: String

    /**
     * The stale payload holds a movie with id 999, which the server catalogue does not contain, so
     * seeing it proves the cache is what is on screen.
     */
    private val categories = listOf(Category("1", "Netflix"))
    private val stale = HomeCachePayload(vodCategories = categories, movies = listOf(MediaItem(999, "Filme Guardado", null, "1")))

    @Before
    fun start() {
        // New servers for each test. Their URL is part of every cache key, so rows from another
        // test's server are never read.
        standIns = StandIns.start()
        serverUrl = standIns.xtream.baseUrl
    }

    @After
    fun stop() = standIns.stop()

    private fun key(user: String) = CacheKeys.account(user, serverUrl)

    /**
     * A new view model for each scenario, all sharing one repository and its database.
     */
    private fun model() = HomeViewModel(NetworkModule.provideXtreamService(context, serverUrl), repository)

    /** Lets the main looper and the network run for [ms]. */
    private fun settle(ms: Long) {
        // A wall-clock loop that idles the main looper every 20 ms, so main-thread work and
        // network threads both make progress. settle(1_500) makes about 75 passes.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun onlyTitlesCountAsContent() {
        // Categories alone do not count as content: hasContent turns true only when movies, series
        // or featured holds an entry.
        assertFalse(HomeCachePayload().hasContent())
        assertFalse(HomeCachePayload(vodCategories = categories, seriesCategories = categories).hasContent())
        assertTrue(HomeCachePayload(movies = stale.movies).hasContent())
        assertTrue(HomeCachePayload(series = listOf(MediaItem(1, "S", null, "11", true))).hasContent())
        assertTrue(HomeCachePayload(featured = listOf(FeaturedItem(1, "1", "F", null, "7,0", null, null, null, ""))).hasContent())
    }

    @Test
    fun aMissingOrUnreadableRowLoadsAsNothing() = runBlocking {
        assertNull(repository.load(key("ninguem")))
        // Malformed JSON is written straight through the DAO, and load returns null for it instead
        // of throwing.
        AppDatabase.getInstance(context).homeCacheDao().upsert(HomeCacheEntity(key("quebrado"), "{movies: [oops", 0))
        assertNull(repository.load(key("quebrado")))
        repository.save(key("guardado"), stale)
        // A save and load round trip gives back an equal payload.
        assertEquals(stale, repository.load(key("guardado")))
    }

    @Test
    fun theCacheShowsAtOnceIsRefreshedBehindAndKeptWhenTheServerFails() {
        // Server up: the stale row shows, then the server's catalogue replaces it, in Room too,
        // with the featured titles enriched by get_vod_info.
        runBlocking { repository.save(key("demo"), stale) }
        val refreshed = model()
        refreshed.prepareHome("demo", "demo123", serverUrl)
        // There are two waits: content is ready first, and the featured genres appear only after
        // get_vod_info has enriched the titles.
        awaitMain { refreshed.isContentReady.value }
        awaitMain { refreshed.featured.value.firstOrNull()?.genre != null }
        assertEquals("Horizonte Perdido", refreshed.movies.value.first().name)
        val saved = runBlocking { repository.load(key("demo")) }!!
        assertEquals(refreshed.movies.value, saved.movies)
        // The wait is needed because the enriched featured list is written to Room after the
        // catalogue.
        awaitMain { runBlocking { repository.load(key("demo")) }!!.featured == refreshed.featured.value }

        // Server down: the cached payload shows at once and stays after the failed refresh.
        standIns.xtream.stop()
        // The stale row is written again over the refreshed one, so the offline model starts from
        // the cache.
        runBlocking { repository.save(key("demo"), stale) }
        val offline = model()
        offline.prepareHome("demo", "demo123", serverUrl)
        awaitMain { offline.isContentReady.value }
        assertEquals(stale.movies, offline.movies.value)
        // Gives the failed refresh time to finish; the cached movies must still be shown
        // afterwards.
        settle(1_500)
        assertEquals(stale.movies, offline.movies.value)
        assertTrue(offline.isContentReady.value)

        // Categories alone are no content: with the server down nothing is ready.
        runBlocking { repository.save(key("demo"), HomeCachePayload(vodCategories = categories)) }
        val empty = model()
        empty.prepareHome("demo", "demo123", serverUrl)
        settle(1_500)
        // Loading has ended but nothing is ready, because a categories-only row is not content.
        assertFalse(empty.isLoading.value)
        assertFalse(empty.isContentReady.value)
    }

    @Test
    fun theFeaturedTitlesOfAnAccountLeftBehindNeverLand() {
        // Creates a trial account on the Xtream catalogue, used below as the second account.
        val trial = standIns.xtream.catalog.trialFor("outro-aparelho", "TESTE-0001")
        val gate = CompletableDeferred<Unit>()
        val server = NetworkModule.provideXtreamService(context, serverUrl)
        // demo's detail calls wait at the gate; the trial account sees only the action movies.
        val service = object : XtreamService by server {
            override suspend fun getVodInfo(user: String, pass: String, streamId: Int) =
                server.getVodInfo(user, pass, streamId).also { if (user == "demo") gate.await() }

            override suspend fun getVodStreams(user: String, pass: String, categoryId: String?) =
                server.getVodStreams(user, pass, categoryId).filter { user == "demo" || it.categoryId == "3" }
        }
        val model = HomeViewModel(service, repository)
        model.prepareHome("demo", "demo123", serverUrl)
        awaitMain { model.isContentReady.value }
        // The account switches while demo's featured enrichment is still parked.
        model.prepareHome(trial.username, trial.password, serverUrl)
        // The trial's catalogue of two movies and its enriched featured list must both be in place
        // before the gate opens.
        awaitMain { model.movies.value.size == 2 && model.featured.value.all { it.genre != null } }
        val trialFeatured = model.featured.value

        // Opening the gate lets demo's late detail results arrive. They must change neither the
        // trial's featured list nor demo's cached catalogue.
        gate.complete(Unit)
        settle(500)
        assertEquals(trialFeatured, model.featured.value)
        assertEquals("Horizonte Perdido", runBlocking { repository.load(key("demo")) }!!.movies.first().name)
    }
}
