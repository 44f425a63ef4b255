/*
 * Drives a browse screen for movies or series. It fetches categories from the Xtream service,
 * builds a sidebar of two fixed entries plus one entry per category, and loads the items for
 * whichever entry is selected. Only this class writes the StateFlows it exposes. initialize must
 * run first because it stores the credentials that every network load needs; until then those
 * loads return without doing anything. Favorites and continue-watching lists are read
 * synchronously from their repositories, while category content is fetched in a coroutine.
 */
package com.belbenix.playchannels.ui.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.MediaItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class BrowseViewModel(
    private val apiService: XtreamService,
    private val favoritesRepository: FavoritesRepository,
    private val continueWatchingRepository: ContinueWatchingRepository
) : ViewModel() {

    /**
     * Becomes true only after a successful category fetch. While it is false, initialize fetches
     * categories again instead of reusing the sidebar.
     */
    private var categoriesLoaded = false
    
    /**
     * User and password from the latest initialize call. Null until initialize is first called.
     */
    private var credentials: Pair<String, String>? = null

    /** The running loads; a newer one cancels the older, so a stale answer never lands. */
    private var categoriesJob: Job? = null
    private var contentJob: Job? = null
    
    private val _browseType = MutableStateFlow(BrowseType.MOVIES)
    val browseType: StateFlow<BrowseType> = _browseType

    private val _categories = MutableStateFlow<List<Category>>(emptyList())
    val categories: StateFlow<List<Category>> = _categories

    private val _sidebarItems = MutableStateFlow<List<BrowseSidebarItem>>(emptyList())
    val sidebarItems: StateFlow<List<BrowseSidebarItem>> = _sidebarItems

    private val _selectedSidebarItem = MutableStateFlow<BrowseSidebarItem?>(null)
    val selectedSidebarItem: StateFlow<BrowseSidebarItem?> = _selectedSidebarItem

    private val _items = MutableStateFlow<List<MediaItem>>(emptyList())
    val items: StateFlow<List<MediaItem>> = _items

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Resets so that the next initialize fetches categories again. The browse type and the
     * credentials are kept.
     */
    fun invalidate() {
        categoriesLoaded = false
        _categories.value = emptyList()
        _sidebarItems.value = emptyList()
        _selectedSidebarItem.value = null
        _items.value = emptyList()
    }

    /**
     * With an id, this returns the matching category entry or null, and never falls back to the
     * first category. Without an id, it returns the first category entry. The fixed entries are
     * never returned, and an empty sidebar gives null.
     */
    private fun defaultSidebarItem(initialCategoryId: String? = null): BrowseSidebarItem? {
        initialCategoryId?.let { categoryId ->
            return _sidebarItems.value.firstOrNull {
                it.section == BrowseSidebarSection.CATEGORY && it.categoryId == categoryId
            }
        }
        return _sidebarItems.value.firstOrNull { it.section == BrowseSidebarSection.CATEGORY }
    }

    fun initialize(user: String, pass: String, type: BrowseType, initialCategoryId: String? = null) {
        credentials = user to pass
        // Switching type drops all data from the old type. For example, going from MOVIES to
        // SERIES empties every list and forces a new category fetch.
        if (_browseType.value != type) {
            _browseType.value = type
            contentJob?.cancel()
            categoriesLoaded = false
            _categories.value = emptyList()
            _sidebarItems.value = emptyList()
            _selectedSidebarItem.value = null
            _items.value = emptyList()
        }
        if (!categoriesLoaded) {
            loadCategories(initialCategoryId)
        } else {
            refreshSidebarItems()
            // If the requested id is missing from the cached sidebar, nothing is selected, and the
            // current selection and items stay as they are.
            initialCategoryId?.let { categoryId ->
                _sidebarItems.value.firstOrNull {
                    it.section == BrowseSidebarSection.CATEGORY && it.categoryId == categoryId
                }?.let { selectSidebarItem(it) }
                return
            }
            // Without categories, this reloads the current selection instead, which may be
            // FAVORITOS or CONTINUAR.
            defaultSidebarItem()?.let { selectSidebarItem(it) } ?: loadCurrentSection()
        }
    }

    fun selectSidebarItem(item: BrowseSidebarItem) {
        _selectedSidebarItem.value = item
        loadCurrentSection()
    }

    private fun loadCurrentSection() {
        // Cancelling first stops a slower category response from overwriting the section chosen
        // after it.
        contentJob?.cancel()
        when (_selectedSidebarItem.value?.section) {
            BrowseSidebarSection.FAVORITES -> loadFavorites()
            BrowseSidebarSection.CONTINUE -> loadContinueWatching()
            BrowseSidebarSection.CATEGORY -> _selectedSidebarItem.value?.categoryId?.let(::loadCategoryContent)
            // With no selection, this falls back to the first category through selectSidebarItem.
            // The fallback recurses once, or does nothing if no category exists.
            null -> defaultSidebarItem()?.let { selectSidebarItem(it) }
        }
    }

    private fun loadFavorites() {
        // Cleared here so the indicator drops at once. The cancelled job's finally block also
        // clears it, but only later.
        _isLoading.value = false
        _items.value = favoritesRepository.getForBrowseType(_browseType.value == BrowseType.SERIES)
    }

    /**
     * How much of a CONTINUAR title was watched, e.g. "42%"; null in the other sections or without
     * progress.
     */
    fun progressLabel(item: MediaItem): String? {
        if (_selectedSidebarItem.value?.section != BrowseSidebarSection.CONTINUE) return null
        // Finds the title by comparing converted repository entries with the given MediaItem. No
        // equal entry means null.
        val entry = continueWatchingRepository.getAll().firstOrNull { it.toMediaItem() == item } ?: return null
        return continueWatchingRepository.progressLabel(entry.contentKey)
    }

    private fun loadContinueWatching() {
        _isLoading.value = false
        _items.value = continueWatchingRepository.getForBrowseType(_browseType.value == BrowseType.SERIES)
    }

    private fun refreshSidebarItems() {
        val specialItems = listOf(
            BrowseSidebarItem(BrowseSidebarSection.FAVORITES, "FAVORITOS"),
            BrowseSidebarItem(BrowseSidebarSection.CONTINUE, "CONTINUAR")
        )
        val categoryItems = _categories.value.map { category ->
            BrowseSidebarItem(
                section = BrowseSidebarSection.CATEGORY,
                label = category.categoryName,
                categoryId = category.categoryId
            )
        }
        // The fixed entries always come first. Category entries follow in the order the service
        // returned them.
        _sidebarItems.value = specialItems + categoryItems
    }

    private fun loadCategories(initialCategoryId: String?) {
        val (user, pass) = credentials ?: return
        // A second call that asks for no specific category does not refetch categories.
        if (categoriesLoaded && initialCategoryId == null) return
        categoriesJob?.cancel()
        categoriesJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                // Any type other than MOVIES requests series categories.
                val action = if (_browseType.value == BrowseType.MOVIES) "get_vod_categories" else "get_series_categories"
                val cats = apiService.getCategories(user, pass, action)
                _categories.value = cats
                categoriesLoaded = true
                refreshSidebarItems()
                // If the requested id is missing from the fetched list, nothing is selected here.
                defaultSidebarItem(initialCategoryId)?.let(::selectSidebarItem)
            } catch (e: CancellationException) {
                // Rethrowing keeps cancellation working. Without it, the Exception catch below
                // would swallow the cancellation.
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                // After a failure, categoriesLoaded stays false, so the next initialize retries.
                // The sidebar is still built from whatever categories are held, so the fixed
                // entries appear even when that list is empty.
                refreshSidebarItems()
                defaultSidebarItem()?.let(::selectSidebarItem)
            } finally {
                _isLoading.value = false
            }
        }
    }

    private fun loadCategoryContent(categoryId: String) {
        val (user, pass) = credentials ?: return
        // The previous job is not cancelled here. Callers reach this method through
        // loadCurrentSection, which cancels it.
        contentJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                if (_browseType.value == BrowseType.MOVIES) {
                    val streams = apiService.getVodStreams(user, pass, categoryId = categoryId)
                    // Newest first. A missing or non-numeric value counts as 0, so "1700" sorts
                    // before "1500", which sorts before null.
                    _items.value = streams
                        .sortedByDescending { it.added?.toLongOrNull() ?: 0L }
                        .map { MediaItem.fromMovie(it) }
                } else {
                    val series = apiService.getSeries(user, pass, categoryId = categoryId)
                    _items.value = series
                        .sortedByDescending { it.lastModified?.toLongOrNull() ?: 0L }
                        .map { MediaItem.fromSeries(it) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the list is emptied, rather than leaving the previous section's items
                // on screen.
                _items.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
    }
}
