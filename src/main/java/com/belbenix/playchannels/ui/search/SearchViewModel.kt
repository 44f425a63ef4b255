/*
 * Loads one account's movies and series into an in-memory list, tags each entry as anime or kids,
 * and serves text search over that list through state flows. initialize fetches the categories
 * first, then the streams and series, all inside a load job that can be cancelled. updateQuery and
 * setFilter both end in applyFilter, which reads only the cached list. Once a load succeeds, it
 * reapplies the current query and filter. invalidate clears everything so the next initialize
 * reloads.
 */
package com.belbenix.playchannels.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.model.isAnimeCategory
import com.belbenix.playchannels.data.model.isKidsCategory
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SearchViewModel(
    private val apiService: XtreamService
) : ViewModel() {

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query

    private val _filter = MutableStateFlow(SearchFilter.ALL)
    val filter: StateFlow<SearchFilter> = _filter

    private val _results = MutableStateFlow<List<MediaItem>>(emptyList())
    val results: StateFlow<List<MediaItem>> = _results

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _catalogLoaded = MutableStateFlow(false)
    val catalogLoaded: StateFlow<Boolean> = _catalogLoaded

    /**
     * Compared in initialize to skip reloading a catalog already loaded for the same account.
     */
    private var credentials: Pair<String, String>? = null
    private var allItems: List<SearchableItem> = emptyList()
    private var searchJob: Job? = null
    private var loadJob: Job? = null

    /**
     * Clearing credentials makes the next initialize reload even for the same user. The cancelled
     * job's finally block still resets isLoading.
     */
    fun invalidate() {
        loadJob?.cancel()
        credentials = null
        allItems = emptyList()
        _catalogLoaded.value = false
        _results.value = emptyList()
        _query.value = ""
        _filter.value = SearchFilter.ALL
    }

    fun initialize(user: String, pass: String) {
        // Skips only when the pair matches and the load has finished, so a load that failed or is
        // still running restarts.
        if (credentials == (user to pass) && _catalogLoaded.value) return
        credentials = Pair(user, pass)

        // A newer load cancels the older one, so the older catalog never lands over it.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                val vodCategories = apiService.getCategories(user, pass, "get_vod_categories")
                val seriesCategories = apiService.getCategories(user, pass, "get_series_categories")

                // Category ids are gathered into sets once, so the check for each item is a set
                // lookup.
                val kidsVodCategories = vodCategories
                    .filter { isKidsCategory(it.categoryName) }
                    .mapTo(mutableSetOf()) { it.categoryId }
                val kidsSeriesCategories = seriesCategories
                    .filter { isKidsCategory(it.categoryName) }
                    .mapTo(mutableSetOf()) { it.categoryId }
                val animeCategories = seriesCategories
                    .filter { isAnimeCategory(it.categoryName) }
                    .mapTo(mutableSetOf()) { it.categoryId }

                val movies = apiService.getVodStreams(user, pass).map { movie ->
                    SearchableItem(
                        media = MediaItem.fromMovie(movie),
                        isAnime = false,
                        isKids = movie.categoryId in kidsVodCategories || isKidsCategory(movie.name)
                    )
                }

                val series = apiService.getSeries(user, pass).map { show ->
                    SearchableItem(
                        media = MediaItem.fromSeries(show),
                        isAnime = show.categoryId in animeCategories || isAnimeCategory(show.genre ?: "") || show.name.contains("anime", ignoreCase = true),
                        isKids = show.categoryId in kidsSeriesCategories || isKidsCategory(show.name) || isKidsCategory(show.genre ?: "")
                    )
                }

                // The key joins kind and id, so movie 7 and series 7 become "false_7" and "true_7"
                // and both stay. A repeated key keeps its first item.
                allItems = (movies + series).distinctBy { "${it.media.isSeries}_${it.media.id}" }
                _catalogLoaded.value = true
                // A query typed while loading shows results without further input.
                applyFilter(_query.value, _filter.value)
            } catch (e: Exception) {
                // The cached list and results are emptied, so searches return nothing until a
                // later load succeeds.
                e.printStackTrace()
                allItems = emptyList()
                _results.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun setFilter(filter: SearchFilter) {
        _filter.value = filter
        // A filter change filters at once, without the typing delay.
        applyFilter(_query.value, filter)
    }

    fun updateQuery(value: String) {
        _query.value = value
        // Each keystroke cancels the pending job, so only a query left unchanged for 250 ms gets
        // filtered.
        searchJob?.cancel()
        // Debounce typing before filtering
        searchJob = viewModelScope.launch {
            delay(250)
            applyFilter(value, _filter.value)
        }
    }

    fun appendToQuery(char: String) { updateQuery(_query.value + char) }
    /**
     * Adds a space only after text that does not already end in one, so no leading or doubled
     * spaces.
     */
    fun appendSpace() { if (_query.value.isNotEmpty() && !_query.value.endsWith(" ")) updateQuery("${_query.value} ") }
    fun backspaceQuery() { if (_query.value.isNotEmpty()) updateQuery(_query.value.dropLast(1)) }

    private fun applyFilter(rawQuery: String, filter: SearchFilter) {
        val trimmed = rawQuery.trim()
        // Input such as " a " trims to one character and clears the results.
        if (trimmed.length < 2) {
            _results.value = emptyList()
            return
        }

        val normalizedQuery = trimmed.lowercase()
        // Every word must appear somewhere in the lowercased name, in any order. For example,
        // "star wars" matches "Wars of the Stars".
        val words = normalizedQuery.split(Regex("\\s+")).filter { it.isNotBlank() }

        _results.value = allItems
            .asSequence()
            .filter { it.matchesFilter(filter) }
            .filter { item ->
                val name = item.media.name.lowercase()
                words.all { name.contains(it) }
            }
            .map { it.media }
            .sortedBy { it.name.lowercase() }
            .take(120)
            .toList()
    }

    private fun SearchableItem.matchesFilter(filter: SearchFilter): Boolean = when (filter) {
        SearchFilter.ALL -> true
        SearchFilter.MOVIES -> !media.isSeries
        // Anime series appear under ANIME, not SERIES. Movies always have isAnime false, so ANIME
        // holds only series, while KIDS can hold both.
        SearchFilter.SERIES -> media.isSeries && !isAnime
        SearchFilter.ANIME -> isAnime
        SearchFilter.KIDS -> isKids
    }

    /**
     * The flags are worked out once at load time, so filtering does no category lookups.
     */
    private data class SearchableItem(val media: MediaItem, val isAnime: Boolean, val isKids: Boolean)
}
