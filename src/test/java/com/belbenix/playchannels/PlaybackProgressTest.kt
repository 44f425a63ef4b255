/*
 * Exercises PlaybackPositionRepository and ContinueWatchingRepository together on the Robolectric
 * application context. The continue-watching list reads its positions from the same positions
 * instance. The first test covers when a resume position is kept, and the second how register and
 * updateProgress treat order, stored progress and finished titles. The third covers the percent
 * label and the browse lists.
 */
package com.belbenix.playchannels

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belbenix.playchannels.data.library.ContinueEntry
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The position and progress rules the player and continue watching rest on. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class PlaybackProgressTest {
    /**
     * Shared with continueWatching, so positions saved here are what its registrations and browse
     * lists read.
     */
    private val positions = PlaybackPositionRepository(ApplicationProvider.getApplicationContext())
    private val continueWatching = ContinueWatchingRepository(ApplicationProvider.getApplicationContext(), positions)

    /**
     * Only the key, name and series flag vary; the media id and category are fixed.
     */
    private fun entry(key: String, name: String, isSeries: Boolean = false) =
        ContinueEntry(contentKey = key, mediaId = 1, name = name, posterUrl = null, categoryId = "1", isSeries = isSeries)

    @Test
    fun resumePositionIsKeptUntil95PercentAndNeedsAnIdAndADuration() {
        positions.savePosition("movie_1", 30_000, 100_000)
        assertEquals(30_000L, positions.getResumePositionMs("movie_1"))
        // 94 999 of 100 000 is 94.999 %, just under the threshold, so it is kept.
        positions.savePosition("movie_1", 94_999, 100_000)
        assertEquals(94_999L, positions.getResumePositionMs("movie_1"))
        // From 95 % on the title counts as watched and starts over.
        positions.savePosition("movie_1", 95_000, 100_000)
        assertEquals(0L, positions.getResumePositionMs("movie_1"))

        // A zero duration, a blank key and a negative position each leave no resume position.
        positions.savePosition("movie_2", 40_000, 0)
        positions.savePosition(" ", 40_000, 100_000)
        assertEquals(0L, positions.getResumePositionMs("movie_2"))
        assertEquals(0L, positions.getResumePositionMs(" "))
        positions.savePosition("movie_3", -5, 100_000)
        assertEquals(0L, positions.getResumePositionMs("movie_3"))

        positions.savePosition("movie_4", 10_000, 100_000)
        positions.clearPosition("movie_4")
        assertEquals(0L, positions.getResumePositionMs("movie_4"))
    }

    @Test
    fun registerKeepsTheStoredProgressAndUpdateDropsAFinishedTitle() {
        positions.savePosition("movie_1", 20_000, 100_000)
        continueWatching.register(entry("movie_1", "Primeiro"))
        continueWatching.register(entry("movie_2", "Segundo"))
        // movie_1's saved 20 000 ms is taken at registration; it being last shows that the newest
        // registration comes first.
        assertEquals(20_000L, continueWatching.getAll().last().positionMs)

        continueWatching.updateProgress("movie_1", 50_000, 100_000)
        // Registering again refreshes the name only; position, duration and slot stay.
        continueWatching.register(entry("movie_1", "Primeiro (novo)"))
        val again = continueWatching.getAll()
        assertEquals(listOf("movie_2", "movie_1"), again.map { it.contentKey })
        assertEquals("Primeiro (novo)", again[1].name)
        assertEquals(50_000L to 100_000L, again[1].positionMs to again[1].durationMs)

        // Blank and unknown keys change nothing.
        continueWatching.updateProgress(" ", 10, 100)
        continueWatching.updateProgress("movie_9", 10, 100)
        assertEquals(2, continueWatching.getAll().size)

        // 95 000 of 100 000 reaches 95 %, and a zero position counts as not started, so both
        // entries are removed.
        continueWatching.updateProgress("movie_1", 95_000, 100_000)
        continueWatching.updateProgress("movie_2", 0, 100_000)
        assertEquals(emptyList<ContinueEntry>(), continueWatching.getAll())
    }

    @Test
    fun progressLabelIsAClampedPercentAndBrowseListsOnlyStartedTitles() {
        continueWatching.register(entry("movie_1", "Filme"))
        // movie_1 has no progress yet and movie_9 is not registered, so both labels are null.
        assertNull(continueWatching.progressLabel("movie_1"))
        assertNull(continueWatching.progressLabel("movie_9"))
        continueWatching.updateProgress("movie_1", 30_000, 60_000)
        // 30 000 of 60 000 gives 50%.
        assertEquals("50%", continueWatching.progressLabel("movie_1"))
        continueWatching.updateProgress("movie_1", 100, 60_000)
        // 100 of 60 000 is about 0.17 %, which the label raises to 1%.
        assertEquals("1%", continueWatching.progressLabel("movie_1"))

        // Browse needs a saved resume position and the right type.
        continueWatching.register(entry("episode_7", "Série", isSeries = true))
        // movie_1's progress from updateProgress is not enough; getForBrowseType looks at the
        // position repository, which holds nothing yet.
        assertEquals(emptyList<String>(), continueWatching.getForBrowseType(false).map { it.name })
        positions.savePosition("movie_1", 100, 60_000)
        positions.savePosition("episode_7", 1_000, 60_000)
        assertEquals(listOf("Filme"), continueWatching.getForBrowseType(false).map { it.name })
        assertEquals(listOf("Série"), continueWatching.getForBrowseType(true).map { it.name })

        // Episodes open their series, so a series is listed once, at its newest episode.
        continueWatching.register(entry("episode_8", "Série E2", isSeries = true))
        positions.savePosition("episode_8", 1_000, 60_000)
        assertEquals(listOf("Série E2"), continueWatching.getForBrowseType(true).map { it.name })
    }
}
