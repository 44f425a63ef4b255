/*
 * Checks that the first load writes the catalogue to HomeCacheRepository under the account key
 * built from the session's username and server URL. It then stops the Xtream server, finishes the
 * activity and launches a new one, which must still show both the series and the movies from that
 * cache.
 */
package com.belbenix.playchannels

import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.cache.CacheKeys
import com.belbenix.playchannels.data.cache.HomeCacheRepository
import com.belbenix.playchannels.data.session.ServerSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class LoadingTest {
    @get:Rule
    val app = AppRule { logInDemo() }

    @Test
    fun theCatalogueIsLoadedIntoRoomAndTheNextStartShowsItWithoutTheServer() {
        app.waitForText("CARREGANDO")
        app.waitForText("Cidade Submersa", timeoutMs = 30_000)
        val session = ServerSession(app.context)
        // The key must use the same username and server URL the login saved; a missing entry makes
        // the !! fail at once.
        val saved = runBlocking { HomeCacheRepository(app.context).load(CacheKeys.account(session.username, session.serverBaseUrl)) }!!
        assertEquals("Horizonte Perdido", saved.movies.first().name)
        assertTrue(saved.series.any { it.name == "Cidade Submersa" } && saved.vodCategories.isNotEmpty())

        // The next start, with the server gone: the cached catalogue still opens the home.
        app.standIns.xtream.stop()
        // The old activity is finished and given 300 ms before the relaunch, so the checks below
        // see the new start.
        app.compose.activity.finish()
        app.advance(300)
        ActivityScenario.launch(MainActivity::class.java).use {
            app.waitForText("Cidade Submersa", timeoutMs = 30_000)
            // The extra 1.5 s lets any refresh against the stopped server run; the cached movies
            // must still be shown after it.
            app.advance(1_500)
            app.waitForText("Horizonte Perdido")
        }
    }
}
