/*
 * Loads the home screen for one account (movie and series categories, the 20 newest movies and
 * series, and featured items) and exposes them as read-only StateFlows. prepareHome shows the
 * cached payload for the account key first and then refreshes from the network in the background,
 * while forceReload and forceReloadSync skip the cache. refreshFromNetwork fetches in order and,
 * after each call, checks that accountKey still equals the key it was started for, so an older
 * refresh stops writing once a newer account is requested. isLoading, isSyncing and isContentReady
 * block repeated calls and tell the UI what state it is in.
 */
package com.belbenix.playchannels.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.cache.CacheKeys
import com.belbenix.playchannels.data.cache.HomeCachePayload
import com.belbenix.playchannels.data.cache.HomeCacheRepository
import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.model.StreamItem
import com.belbenix.playchannels.data.model.StreamingProvider
import com.belbenix.playchannels.data.model.findCategoryByProvider
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val apiService: XtreamService,
    private val cacheRepository: HomeCacheRepository
) : ViewModel() {

    private val _vodCategories = MutableStateFlow<List<Category>>(emptyList())
    val vodCategories: StateFlow<List<Category>> = _vodCategories

    private val _seriesCategories = MutableStateFlow<List<Category>>(emptyList())
    val seriesCategories: StateFlow<List<Category>> = _seriesCategories

    private val _movies = MutableStateFlow<List<MediaItem>>(emptyList())
    val movies: StateFlow<List<MediaItem>> = _movies

    private val _series = MutableStateFlow<List<MediaItem>>(emptyList())
    val series: StateFlow<List<MediaItem>> = _series

    private val _featured = MutableStateFlow<List<FeaturedItem>>(emptyList())
    val featured: StateFlow<List<FeaturedItem>> = _featured

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isContentReady = MutableStateFlow(false)
    val isContentReady: StateFlow<Boolean> = _isContentReady

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing

    /**
     * The account currently wanted. Each entry point sets it before launching work, and
     * refreshFromNetwork compares against it to drop stale answers.
     */
    private var accountKey: String? = null
    private var credentials: Pair<String, String>? = null

    fun prepareHome(user: String, pass: String, serverUrl: String) {
        // A call made while a load is running is ignored, even one for another account or server.
        if (_isLoading.value) return

        val requestedCredentials = user to pass
        val requestedAccountKey = CacheKeys.account(user, serverUrl)
        // The credentials pair holds no server, but the key does, so the same user on a different
        // server still reloads.
        if (credentials == requestedCredentials && accountKey == requestedAccountKey && _isContentReady.value) {
            return
        }

        credentials = requestedCredentials
        accountKey = requestedAccountKey

        viewModelScope.launch {
            _isLoading.value = true
            var hasDisplayableCache = false

            try {
                // A failed or empty cache read counts as no cache and falls through to a blocking
                // network load.
                val cached = cacheRepository.load(requestedAccountKey)
                if (cached != null && cached.hasContent()) {
                    applyPayload(cached)
                    _isContentReady.value = true
                    hasDisplayableCache = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (hasDisplayableCache) {
                // Muestra la caché enseguida y revalida con el servidor sin bloquear al usuario.
                _isLoading.value = false
                // The cached content stays on screen while this refresh runs with isLoading
                // already false, and a refresh failure is only logged.
                viewModelScope.launch {
                    try {
                        refreshFromNetwork(user, pass, requestedAccountKey)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return@launch
            }

            try {
                refreshFromNetwork(user, pass, requestedAccountKey)
                _isContentReady.value = true
            } catch (e: Exception) {
                e.printStackTrace()
                // After a failure, content counts as ready if any movies, series or featured items
                // are already in the flows.
                _isContentReady.value = hasDisplayableContent()
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun loadData(user: String, pass: String, serverUrl: String) {
        prepareHome(user, pass, serverUrl)
    }

    fun forceReload(user: String, pass: String, serverUrl: String) {
        // Only isSyncing is checked, so this can overlap a prepareHome load. Reassigning
        // accountKey makes the older refresh stop at its next check.
        if (_isSyncing.value) return

        val requestedAccountKey = CacheKeys.account(user, serverUrl)
        credentials = user to pass
        accountKey = requestedAccountKey

        viewModelScope.launch {
            _isSyncing.value = true
            _isLoading.value = true
            try {
                refreshFromNetwork(user, pass, requestedAccountKey)
                _isContentReady.value = true
            } catch (e: Exception) {
                e.printStackTrace()
                _isContentReady.value = hasDisplayableContent()
            } finally {
                _isLoading.value = false
                _isSyncing.value = false
            }
        }
    }

    /**
     * Runs in the caller's coroutine, so the caller resumes only once the refresh has ended and
     * both flags are cleared.
     */
    suspend fun forceReloadSync(user: String, pass: String, serverUrl: String) {
        if (_isSyncing.value) return

        val requestedAccountKey = CacheKeys.account(user, serverUrl)
        credentials = user to pass
        accountKey = requestedAccountKey

        _isSyncing.value = true
        _isLoading.value = true
        try {
            refreshFromNetwork(user, pass, requestedAccountKey)
            _isContentReady.value = true
        } catch (e: Exception) {
            e.printStackTrace()
            _isContentReady.value = hasDisplayableContent()
        } finally {
            _isLoading.value = false
            _isSyncing.value = false
        }
    }

    /**
     * Gives null both when the login call fails and when the response has no userInfo.
     */
    suspend fun refreshAccountExpiration(user: String, pass: String): String? {
        return try {
            apiService.login(user, pass).userInfo?.exp_date
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Gives null only when neither category list matches the provider. Otherwise the ids and names
     * from the unmatched side stay null.
     */
    fun resolveProviderCategory(provider: StreamingProvider): ProviderCategory? {
        val movieCategory = findCategoryByProvider(_vodCategories.value, provider)
        val seriesCategory = findCategoryByProvider(_seriesCategories.value, provider)
        if (movieCategory == null && seriesCategory == null) return null

        return ProviderCategory(
            providerName = provider.name,
            vodCategoryId = movieCategory?.categoryId,
            vodCategoryName = movieCategory?.categoryName,
            seriesCategoryId = seriesCategory?.categoryId,
            seriesCategoryName = seriesCategory?.categoryName
        )
    }

    fun getCredentials(): Pair<String, String>? = credentials

    private suspend fun refreshFromNetwork(user: String, pass: String, requestedAccountKey: String) {
        // Categorías de películas y series.
        val vod = apiService.getCategories(user, pass, "get_vod_categories")
        val series = apiService.getCategories(user, pass, "get_series_categories")
        // Each answer is dropped once another account or server has been asked for meanwhile.
        if (accountKey != requestedAccountKey) return
        _vodCategories.value = vod
        _seriesCategories.value = series

        val vodStreams = apiService.getVodStreams(user, pass)
            .sortedByDescending { it.added?.toLongOrNull() ?: 0L }
        if (accountKey != requestedAccountKey) return

        // The first four streams serve as plain featured items until the enrichment below replaces
        // them.
        _movies.value = vodStreams.take(20).map { MediaItem.fromMovie(it) }
        _featured.value = vodStreams.take(4).map { FeaturedItem.fromStream(it) }

        val seriesPage = apiService.getSeries(user, pass)
        if (accountKey != requestedAccountKey) return
        _series.value = seriesPage
            .sortedByDescending { it.lastModified?.toLongOrNull() ?: 0L }
            .take(20)
            .map { MediaItem.fromSeries(it) }

        // Saved before enrichment, so the cache holds this refresh even if the detail calls fail.
        cacheRepository.save(requestedAccountKey, buildPayload())

        // Launched separately and not awaited. The caller sets isContentReady and clears isLoading
        // before the enriched items arrive, and the second save overwrites the first.
        viewModelScope.launch {
            try {
                val enriched = loadFeaturedItems(user, pass, vodStreams)
                if (accountKey != requestedAccountKey) return@launch
                _featured.value = enriched
                cacheRepository.save(requestedAccountKey, buildPayload())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Copies all five lists into the flows. No loading or ready flags are part of the payload.
     */
    private fun applyPayload(payload: HomeCachePayload) {
        _vodCategories.value = payload.vodCategories
        _seriesCategories.value = payload.seriesCategories
        _movies.value = payload.movies
        _series.value = payload.series
        _featured.value = payload.featured
    }

    private fun buildPayload(): HomeCachePayload = HomeCachePayload(
        vodCategories = _vodCategories.value,
        seriesCategories = _seriesCategories.value,
        movies = _movies.value,
        series = _series.value,
        featured = _featured.value
    )

    /**
     * Used only after a failed refresh to decide isContentReady.
     */
    private fun hasDisplayableContent(): Boolean =
        _movies.value.isNotEmpty() || _series.value.isNotEmpty() || _featured.value.isNotEmpty()

    private suspend fun loadFeaturedItems(
        user: String,
        pass: String,
        vodStreams: List<StreamItem>
    ): List<FeaturedItem> {
        // Up to eight streams are fetched in parallel. awaitAll keeps seed order, so the first
        // four seeds become the featured items. A failed detail call falls back to the plain
        // stream item instead of failing the whole group.
        val seeds = vodStreams.take(8)
        if (seeds.isEmpty()) return emptyList()

        return coroutineScope {
            seeds.map { stream ->
                async {
                    try {
                        FeaturedItem.fromMovieData(
                            data = apiService.getVodInfo(user, pass, streamId = stream.streamId),
                            fallback = stream
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FeaturedItem.fromStream(stream)
                    }
                }
            }.awaitAll().take(4)
        }
    }
}
