/*
 * Loads one series from the Xtream service into state flows, then serves the episodes of each
 * season and builds play data for them. loadSeries stores the credentials, fetches the series,
 * normalizes the episode map, works out the season list and selects the first season, which fills
 * episodes through episodesForSeason. selectSeason and the play helpers read the shared
 * episodesMap, credentials and flows, so playUrl returns null until loadSeries has run. When no
 * episode is passed, the play helpers use the first episode of the selected season.
 */
package com.belbenix.playchannels.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.model.Episode
import com.belbenix.playchannels.data.model.SeasonInfo
import com.belbenix.playchannels.data.model.SeriesInfo
import com.belbenix.playchannels.data.model.SeriesInfoResponse
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.data.util.StreamUrlBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SeriesDetailViewModel(
    private val apiService: XtreamService,
    private val session: ServerSession
) : ViewModel() {

    /**
     * Set before the coroutine starts, so playUrl can build URLs even if the request later fails.
     */
    private var credentials: Pair<String, String>? = null

    private val _seriesInfo = MutableStateFlow<SeriesInfo?>(null)
    val seriesInfo: StateFlow<SeriesInfo?> = _seriesInfo

    private val _seasons = MutableStateFlow<List<SeasonInfo>>(emptyList())
    val seasons: StateFlow<List<SeasonInfo>> = _seasons

    private val _selectedSeason = MutableStateFlow(1)
    val selectedSeason: StateFlow<Int> = _selectedSeason

    private val _episodes = MutableStateFlow<List<Episode>>(emptyList())
    val episodes: StateFlow<List<Episode>> = _episodes

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Keys are season numbers as strings, or the response's own keys when normalizeEpisodesMap
     * keeps the raw map; episodesForSeason handles both.
     */
    private var episodesMap: Map<String, List<Episode>> = emptyMap()

    fun loadSeries(user: String, pass: String, seriesId: Int) {
        credentials = user to pass
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = apiService.getSeriesInfo(user, pass, seriesId = seriesId)
                _seriesInfo.value = response.info
                episodesMap = normalizeEpisodesMap(response.episodes.orEmpty())
                val seasonList = resolveSeasons(response, episodesMap)
                _seasons.value = seasonList
                // resolveSeasons returns its lists sorted, so this selects the lowest season and
                // fills episodes for it.
                selectSeason(seasonList.firstOrNull()?.seasonNumber ?: 1)
            } catch (e: Exception) {
                // A failure leaves any flows already updated as they are; finally still clears the
                // loading flag.
                e.printStackTrace()
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun selectSeason(seasonNumber: Int) {
        _selectedSeason.value = seasonNumber
        // The number is not checked against seasons; an unknown one goes through the filtering
        // fallback in episodesForSeason.
        _episodes.value = episodesForSeason(seasonNumber)
    }

    fun playUrl(episode: Episode? = null): String? {
        val (user, pass) = credentials ?: return null
        val target = episode ?: _episodes.value.firstOrNull() ?: return null
        // An episodeId of 0 counts as not playable, so the URL and the content id are both null.
        if (target.episodeId == 0) return null
        val ext = target.containerExtension ?: "mp4"
        return StreamUrlBuilder.episodeUrl(user, pass, target.episodeId, ext, session.serverBaseUrl)
    }

    fun playContentId(episode: Episode? = null): String? {
        val target = episode ?: _episodes.value.firstOrNull() ?: return null
        if (target.episodeId == 0) return null
        return PlaybackPositionRepository.episodeContentId(target.episodeId)
    }

    fun playTitle(episode: Episode? = null): String {
        val target = episode ?: _episodes.value.firstOrNull()
        val seriesName = _seriesInfo.value?.name.orEmpty()
        return if (target == null) {
            seriesName.ifBlank { "Série" }
        } else {
            // Example: series "X", an episode with no season while season 2 is selected,
            // episodeNum 5, gives "X - T2 E5"; a missing episode number shows E0.
            val season = target.seasonNumber ?: _selectedSeason.value
            val num = target.episodeNum ?: 0
            "$seriesName - T${season} E${num}"
        }
    }

    // Regroups episodes by their own season field unless everything lands in season 1
    // and the original keys are all non-negative numbers, in which case the raw map is kept.
    private fun normalizeEpisodesMap(raw: Map<String, List<Episode>>): Map<String, List<Episode>> {
        if (raw.isEmpty()) return emptyMap()
        // Regroups every episode by its own season, counting a missing season as 1.
        val bySeason = raw.values.flatten().groupBy { ep ->
            (ep.seasonNumber ?: 1).toString()
        }
        // Example: all episodes in season 1 give the single key "1", so this is false; one episode
        // in season 3 makes it true.
        val hasRealSeasons = bySeason.size > 1 || bySeason.keys.any { (it.toIntOrNull() ?: 1) > 1 }
        if (hasRealSeasons) {
            return bySeason
        }
        // toIntOrNull rejects blank or non-numeric keys, so a single such key sends the result to
        // bySeason instead.
        val keysAreEpisodeNumbers = raw.keys.all { it.toIntOrNull()?.let { n -> n >= 0 } == true }
        if (keysAreEpisodeNumbers) {
            return raw
        }
        return bySeason
    }

    private fun resolveSeasons(
        response: SeriesInfoResponse,
        episodes: Map<String, List<Episode>>
    ): List<SeasonInfo> {
        // Positive, deduplicated seasons from the response win whenever any exist.
        response.seasons
            ?.filter { it.seasonNumber > 0 }
            ?.distinctBy { it.seasonNumber }
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it.sortedBy { s -> s.seasonNumber } }

        // Otherwise positive numeric map keys become seasons; keys "2", "1" and "x" give seasons 1
        // and 2.
        val fromMap = episodes.keys
            .mapNotNull { it.toIntOrNull()?.takeIf { n -> n > 0 } }
            .distinct()
            .sorted()
        if (fromMap.isNotEmpty()) {
            return fromMap.map { SeasonInfo(seasonNumberRaw = it) }
        }

        // Last source before the default season 1: the season fields of the episodes themselves.
        val fromEpisodes = episodes.values.flatten()
            .mapNotNull { it.seasonNumber }
            .filter { it > 0 }
            .distinct()
            .sorted()
        if (fromEpisodes.isNotEmpty()) {
            return fromEpisodes.map { SeasonInfo(seasonNumberRaw = it) }
        }

        return listOf(SeasonInfo(seasonNumberRaw = 1))
    }

    private fun episodesForSeason(seasonNumber: Int): List<Episode> {
        val key = seasonNumber.toString()
        // Also matches maps keyed "01"; the plain key is tried first, and for 12 both keys are
        // "12".
        val keyPadded = seasonNumber.toString().padStart(2, '0')
        val direct = episodesMap[key] ?: episodesMap[keyPadded]
        if (direct != null) {
            return direct.sortedBy { it.episodeNum ?: 0 }
        }
        // When no key matches, episodes without a season field appear under every season, since a
        // null season compares equal to the requested number.
        return episodesMap.values.flatten()
            .filter { (it.seasonNumber ?: seasonNumber) == seasonNumber }
            .sortedBy { it.episodeNum ?: 0 }
    }
}
