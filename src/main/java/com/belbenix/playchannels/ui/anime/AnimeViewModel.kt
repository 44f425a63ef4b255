/*
 * Loads anime series from the injected service and publishes them as state flows for featured
 * items, shortcuts and per-category sections. loadAnimes drives every step: it fetches series
 * categories, keeps the ones isAnimeCategory accepts, gathers their series in parallel (or filters
 * all series by genre and name when none match), then builds shortcuts, sections and featured
 * items in that order. The filtered categories and series are cached in private fields between
 * these steps. findSection reads the sections that the last completed load published.
 */
package com.belbenix.playchannels.ui.anime

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.model.AnimeCategorySection
import com.belbenix.playchannels.data.model.AnimeShortcutItem
import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.model.SeriesItem
import com.belbenix.playchannels.data.model.findAnimeCategory
import com.belbenix.playchannels.data.model.findAnimeSeries
import com.belbenix.playchannels.data.model.isAnimeCategory
import com.belbenix.playchannels.data.model.popularAnimeShortcuts
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AnimeViewModel(private val apiService: XtreamService) : ViewModel() {

    private val _featured = MutableStateFlow<List<FeaturedItem>>(emptyList())
    val featured: StateFlow<List<FeaturedItem>> = _featured

    private val _shortcuts = MutableStateFlow<List<AnimeShortcutItem>>(emptyList())
    val shortcuts: StateFlow<List<AnimeShortcutItem>> = _shortcuts

    private val _sections = MutableStateFlow<List<AnimeCategorySection>>(emptyList())
    val sections: StateFlow<List<AnimeCategorySection>> = _sections

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Cached by loadAnimes; buildSections reads allAnimeSeries directly in its no-category branch,
     * so the field must be assigned before buildSections runs.
     */
    private var animeCategories: List<Category> = emptyList()
    private var allAnimeSeries: List<SeriesItem> = emptyList()

    fun loadAnimes(user: String, pass: String) {
        // Ignores the call while a load is already running.
        if (_isLoading.value) return

        viewModelScope.launch {
            _isLoading.value = true

            try {
                val animeCategoriesResponse = apiService.getCategories(
                    user,
                    pass,
                    "get_series_categories"
                )

                animeCategories = animeCategoriesResponse.filter { item ->
                    isAnimeCategory(item.categoryName)
                }

                // With no anime categories, every series is fetched once and kept if its genre
                // passes the category test or its name contains "anime" in any case; a null genre
                // is tested as an empty string.
                allAnimeSeries = if (animeCategories.isEmpty()) {
                    // No anime categories: fall back to matching series by genre or name
                    apiService.getSeries(user, pass).filter { item ->
                        isAnimeCategory(item.genre ?: "")
                            || item.name.contains("anime", ignoreCase = true)
                    }
                } else {
                    // coroutineScope waits for every per-category request, and a failure in any
                    // one of them fails the whole load. distinctBy keeps only the first occurrence
                    // of a seriesId, so a series listed in two categories is counted once.
                    coroutineScope {
                        animeCategories.map { category ->
                            async {
                                apiService.getSeries(
                                    user,
                                    pass,
                                    categoryId = category.categoryId
                                )
                            }
                        }.awaitAll().flatten()
                    }.distinctBy { it.seriesId }
                }

                // Results are published one flow at a time, so if a later step throws, the flows
                // already set keep their new values while the rest keep their old ones.
                _shortcuts.value = buildShortcuts(animeCategories, allAnimeSeries)
                _sections.value = buildSections(user, pass, animeCategories)
                _featured.value = loadFeaturedAnimes(user, pass, allAnimeSeries)
            } catch (e: Exception) {
                // Errors are printed and swallowed; finally still clears the loading flag, so
                // loadAnimes can be called again.
                e.printStackTrace()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Returns null if no published section has this id; the fallback section's id is "all".
     */
    fun findSection(categoryId: String): AnimeCategorySection? {
        return _sections.value.firstOrNull { it.categoryId == categoryId }
    }

    private suspend fun buildSections(
        user: String,
        pass: String,
        categories: List<Category>
    ): List<AnimeCategorySection> {
        // The fallback is a single "all" section built from the cached series, newest first; a
        // missing or non-numeric lastModified counts as 0 and sorts last.
        if (categories.isEmpty()) {
            val items = allAnimeSeries
                .sortedByDescending { it.lastModified?.toLongOrNull() ?: 0L }
                .map { MediaItem.fromSeries(it) }

            return listOf(
                AnimeCategorySection(
                    "all",
                    "ANIMES",
                    items
                )
            )
        }

        // Each category is requested again rather than split from allAnimeSeries, so one series
        // can appear in several sections. Sections with no items are dropped, and the others keep
        // the category order.
        return coroutineScope {
            categories.map { category ->
                async {
                    val series = apiService.getSeries(user, pass, categoryId = category.categoryId)
                    AnimeCategorySection(
                        category.categoryId,
                        category.categoryName.uppercase(),
                        series
                            .sortedByDescending { it.lastModified?.toLongOrNull() ?: 0L }
                            .map { MediaItem.fromSeries(it) }
                    )
                }
            }.awaitAll().filter { it.items.isNotEmpty() }
        }
    }

    private fun buildShortcuts(
        categories: List<Category>,
        series: List<SeriesItem>
    ): List<AnimeShortcutItem> {
        // A shortcut keeps a series matched by its keywords, otherwise the first series in its
        // matched category. It is dropped only when neither a category nor a series matches, and
        // its categoryId prefers the matched category's.
        return popularAnimeShortcuts.mapNotNull { shortcut ->
            val category = findAnimeCategory(categories, shortcut.keywords)
            val matchedSeries = findAnimeSeries(series, shortcut.keywords)
                ?: category?.let { match -> series.firstOrNull { it.categoryId == match.categoryId } }

            if (category == null && matchedSeries == null) return@mapNotNull null

            AnimeShortcutItem(
                shortcut.label,
                matchedSeries?.cover,
                category?.categoryId ?: matchedSeries?.categoryId,
                matchedSeries?.seriesId
            )
        }
    }

    private suspend fun loadFeaturedAnimes(
        user: String,
        pass: String,
        series: List<SeriesItem>
    ): List<FeaturedItem> {
        // Takes the 8 most recently modified series and requests their details in parallel,
        // keeping the first 4. For example, 20 series give 8 requests and 4 featured items.
        val sample = series
            .sortedByDescending { it.lastModified?.toLongOrNull() ?: 0L }
            .take(8)

        if (sample.isEmpty()) return emptyList()

        return coroutineScope {
            sample.map { item ->
                async {
                    // Catching inside each async means a failed detail request falls back to a
                    // summary-only item instead of failing the others.
                    try {
                        val info = apiService.getSeriesInfo(user, pass, seriesId = item.seriesId)
                        FeaturedItem.fromSeriesInfo(info, item)
                    } catch (_: Exception) {
                        FeaturedItem.fromSeries(item)
                    }
                }
            }.awaitAll().take(4)
        }
    }
}
