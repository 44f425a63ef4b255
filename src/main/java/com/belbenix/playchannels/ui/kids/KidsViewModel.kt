/*
 * Builds a kids-only view of an Xtream catalogue and publishes it through four state flows for the
 * UI to observe. loadKids fetches the VOD and series categories and keeps those whose names pass
 * isKidsCategory. It then loads the matching movies and series into private lists that later steps
 * read. From these it derives shortcuts, then sections, then featured items, in that order. If no
 * kids category exists, it matches names across the whole catalogue instead, and the sections
 * shrink to two fixed groups.
 */
package com.belbenix.playchannels.ui.kids

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.KidsCategorySection
import com.belbenix.playchannels.data.model.KidsShortcutItem
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.model.SeriesItem
import com.belbenix.playchannels.data.model.StreamItem
import com.belbenix.playchannels.data.model.findKidsCategory
import com.belbenix.playchannels.data.model.findKidsMovie
import com.belbenix.playchannels.data.model.findKidsSeries
import com.belbenix.playchannels.data.model.isKidsCategory
import com.belbenix.playchannels.data.model.popularKidsShortcuts
import com.belbenix.playchannels.data.model.sortKidsSections
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class KidsViewModel(internal val apiService: XtreamService) : ViewModel() {
    private val _featured = MutableStateFlow<List<FeaturedItem>>(emptyList())
    val featured: StateFlow<List<FeaturedItem>> = _featured.asStateFlow()

    private val _shortcuts = MutableStateFlow<List<KidsShortcutItem>>(emptyList())
    val shortcuts: StateFlow<List<KidsShortcutItem>> = _shortcuts.asStateFlow()

    private val _sections = MutableStateFlow<List<KidsCategorySection>>(emptyList())
    val sections: StateFlow<List<KidsCategorySection>> = _sections.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * These hold the result of the latest load. They must be assigned before buildSections and
     * loadFeaturedKids run, because both read them instead of taking parameters.
     */
    private var allKidsMovies: List<StreamItem> = emptyList()
    private var allKidsSeries: List<SeriesItem> = emptyList()

    fun loadKids(user: String, pass: String) {
        // Returns at once while a load is in progress, so a second call is dropped rather than
        // queued.
        if (_isLoading.value) return

        viewModelScope.launch {
            _isLoading.value = true
            try {
                val vodCats = apiService.getCategories(user, pass, "get_vod_categories")
                    .filter { isKidsCategory(it.categoryName) }

                val seriesCats = apiService.getCategories(user, pass, "get_series_categories")
                    .filter { isKidsCategory(it.categoryName) }

                // Movies and series load one after the other, while each loader sends its
                // per-category requests in parallel.
                allKidsMovies = loadKidsMovies(user, pass, vodCats)
                allKidsSeries = loadKidsSeries(user, pass, seriesCats)

                // The VOD and series categories are passed as one list, so a shortcut keyword may
                // match a category of either kind.
                _shortcuts.value = buildShortcuts(
                    categories = vodCats + seriesCats,
                    movies = allKidsMovies,
                    series = allKidsSeries,
                )

                _sections.value = buildSections(user, pass, vodCats, seriesCats)
                _featured.value = loadFeaturedKids(user, pass, allKidsMovies, allKidsSeries)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on success, failure or cancellation alike, so the guard never stays set and
                // loadKids can be called again.
                _isLoading.value = false
            }
        }
    }

    /**
     * Accepts a raw or a prefixed category id, because sections are stored as "vod-<id>" or
     * "series-<id>". For example, "12" finds the section "vod-12". If a VOD and a series section
     * share the same raw id, the first one in sorted order wins.
     */
    fun findSection(categoryId: String): KidsCategorySection? =
        _sections.value.find {
            it.categoryId == categoryId
                || it.categoryId == "vod-$categoryId"
                || it.categoryId == "series-$categoryId"
        }

    private suspend fun loadKidsMovies(
        user: String,
        pass: String,
        categories: List<Category>,
    ): List<StreamItem> {
        // Without kids categories, fall back to name matching over the whole catalogue
        if (categories.isEmpty()) {
            // Keeps a movie if isKidsCategory accepts its title, or if the title contains either
            // literal word in any letter case.
            return apiService.getVodStreams(user, pass)
                .filter { movie ->
                    isKidsCategory(movie.name)
                        || movie.name.contains("infantil", ignoreCase = true)
                        || movie.name.contains("desenho", ignoreCase = true)
                }
        }

        // Each category gets its own request, and all run concurrently inside coroutineScope, so
        // one failure cancels the others and reaches loadKids. distinctBy keeps only the first
        // copy of a movie listed under several categories.
        return coroutineScope {
            categories
                .map { category ->
                    async { apiService.getVodStreams(user, pass, category.categoryId) }
                }
                .awaitAll()
                .flatten()
        }.distinctBy { it.streamId }
    }

    private suspend fun loadKidsSeries(
        user: String,
        pass: String,
        categories: List<Category>,
    ): List<SeriesItem> {
        if (categories.isEmpty()) {
            // Unlike the movie fallback, "infantil" is matched against the genre, with a null
            // genre treated as empty, not against the title.
            return apiService.getSeries(user, pass)
                .filter { series ->
                    isKidsCategory(series.name)
                        || series.genre.orEmpty().contains("infantil", ignoreCase = true)
                        || series.name.contains("desenho", ignoreCase = true)
                }
        }

        // Each async fetches the whole series list and filters it down to its own category, so N
        // categories cause N full-catalogue requests. The union is then deduplicated by seriesId.
        return coroutineScope {
            categories
                .map { category ->
                    async {
                        apiService.getSeries(user, pass)
                            .filter { it.categoryId == category.categoryId }
                    }
                }
                .awaitAll()
                .flatten()
        }.distinctBy { it.seriesId }
    }

    private suspend fun buildSections(
        user: String,
        pass: String,
        vodCats: List<Category>,
        seriesCats: List<Category>,
    ): List<KidsCategorySection> {
        val result = mutableListOf<KidsCategorySection>()

        // This applies only when neither kind of category was found. The fixed ids "kids-movies"
        // and "kids-series" are what findSection must be given to reach these sections.
        if (vodCats.isEmpty() && seriesCats.isEmpty()) {
            val movieItems = allKidsMovies
                .sortedByDescending { it.added }
                .map { MediaItem.fromMovie(it) }
            val seriesItems = allKidsSeries
                .sortedByDescending { it.lastModified }
                .map { MediaItem.fromSeries(it) }
            if (movieItems.isNotEmpty()) {
                result.add(KidsCategorySection("kids-movies", "FILMES", movieItems))
            }
            if (seriesItems.isNotEmpty()) {
                result.add(KidsCategorySection("kids-series", "ESPECIAL INFANTIL", seriesItems))
            }
            return result
        }

        // Sections are built from fresh per-category requests, not from the cached lists. VOD
        // sections are appended before series sections, and sortKidsSections sets the final order.
        coroutineScope {
            vodCats
                .map { category ->
                    async {
                        KidsCategorySection(
                            categoryId = "vod-${category.categoryId}",
                            title = category.categoryName.uppercase(),
                            items = apiService
                                .getVodStreams(user, pass, category.categoryId)
                                .sortedByDescending { it.added }
                                .map { MediaItem.fromMovie(it) },
                        )
                    }
                }
                .awaitAll()
                .forEach(result::add)

            seriesCats
                .map { category ->
                    async {
                        KidsCategorySection(
                            categoryId = "series-${category.categoryId}",
                            title = category.categoryName.uppercase(),
                            items = apiService
                                .getSeries(user, pass, category.categoryId)
                                .sortedByDescending { it.lastModified }
                                .map { MediaItem.fromSeries(it) },
                        )
                    }
                }
                .awaitAll()
                .forEach(result::add)
        }

        // Categories that returned no items are dropped before sorting, so the UI never gets an
        // empty row.
        return sortKidsSections(result.filter { it.items.isNotEmpty() })
    }

    /**
     * Turns each popular shortcut into a tile. A keyword match on a movie takes priority, then a
     * series match, then a matched category. Shortcuts that match nothing return null, and
     * mapNotNull leaves them out.
     */
    private fun buildShortcuts(
        categories: List<Category>,
        movies: List<StreamItem>,
        series: List<SeriesItem>,
    ): List<KidsShortcutItem> =
        popularKidsShortcuts.mapNotNull { shortcut ->
            val category = findKidsCategory(categories, shortcut.keywords)
            val movie = findKidsMovie(movies, shortcut.keywords)
            val seriesMatch = findKidsSeries(series, shortcut.keywords)
                ?: category?.let { cat -> series.firstOrNull { it.categoryId == cat.categoryId } }
            // Only the last category-only branch reads this cover.
            val mediaIcon = movie?.streamIcon
                ?: category?.let { cat -> movies.firstOrNull { it.categoryId == cat.categoryId } }?.streamIcon

            when {
                movie != null -> KidsShortcutItem(
                    label = shortcut.label,
                    coverUrl = movie.streamIcon,
                    categoryId = movie.categoryId,
                    contentId = movie.streamId,
                    isSeries = false,
                )
                // This branch is reached only when no movie matched. The categoryId then comes
                // from the series itself, which may differ from the matched category.
                seriesMatch != null -> KidsShortcutItem(
                    label = shortcut.label,
                    coverUrl = seriesMatch.cover,
                    categoryId = seriesMatch.categoryId,
                    contentId = seriesMatch.seriesId,
                    isSeries = true,
                )
                // A category matched but no title did. The shortcut then points at the first movie
                // of that category if there is one, or else is a category-only tile with a null
                // contentId.
                category != null -> {
                    val fallbackMovie = movies.firstOrNull { it.categoryId == category.categoryId }
                    val fallbackSeries = series.firstOrNull { it.categoryId == category.categoryId }
                    when {
                        fallbackMovie != null -> KidsShortcutItem(
                            label = shortcut.label,
                            coverUrl = fallbackMovie.streamIcon,
                            categoryId = category.categoryId,
                            contentId = fallbackMovie.streamId,
                            isSeries = false,
                        )
                        fallbackSeries != null -> KidsShortcutItem(
                            label = shortcut.label,
                            coverUrl = fallbackSeries.cover,
                            categoryId = category.categoryId,
                            contentId = fallbackSeries.seriesId,
                            isSeries = true,
                        )
                        else -> KidsShortcutItem(
                            label = shortcut.label,
                            coverUrl = mediaIcon,
                            categoryId = category.categoryId,
                            contentId = null,
                            isSeries = false,
                        )
                    }
                }
                else -> null
            }
        }

    private suspend fun loadFeaturedKids(
        user: String,
        pass: String,
        movies: List<StreamItem>,
        series: List<SeriesItem>,
    ): List<FeaturedItem> {
        // Takes the eight best-rated movies, with ties kept in list order because the sort is
        // stable.
        val featuredMovies = movies
            .sortedByDescending { it.rating }
            .take(8)
        // Movies take precedence: series are featured only when there are no kids movies at all.
        if (featuredMovies.isNotEmpty()) {
            return loadFeaturedMovies(featuredMovies, this, user, pass)
        }

        val featuredSeries = series
            .sortedByDescending { it.rating }
            .take(8)
        // With neither movies nor series, featured becomes an empty list rather than keeping its
        // old value.
        if (featuredSeries.isEmpty()) return emptyList()

        return loadFeaturedSeries(featuredSeries, this, user, pass)
    }
}
