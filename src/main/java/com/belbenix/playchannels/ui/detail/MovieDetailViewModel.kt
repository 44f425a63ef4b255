/*
 * Loads a movie's details and up to 15 other streams from the same category through the API
 * service, and exposes them as state flows along with a loading flag. loadMovie must run first: it
 * stores the credentials and fills movieData, which playUrl, playContentId, playTitle and
 * displayInfo read synchronously, returning null or a fallback until the data arrives.
 */
package com.belbenix.playchannels.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.model.MovieData
import com.belbenix.playchannels.data.model.MovieInfo
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.data.util.StreamUrlBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MovieDetailViewModel(
    private val apiService: XtreamService,
    private val session: ServerSession,
) : ViewModel() {

    private val _movieData = MutableStateFlow<MovieData?>(null)
    val movieData: StateFlow<MovieData?> = _movieData

    private val _similarItems = MutableStateFlow<List<MediaItem>>(emptyList())
    val similarItems: StateFlow<List<MediaItem>> = _similarItems

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Set by loadMovie and read by playUrl, so it stays null until the first load.
     */
    private var credentials: Pair<String, String>? = null

    fun loadMovie(user: String, pass: String, movieId: Int, categoryId: String?) {
        credentials = user to pass

        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Detalhe do filme
                val data = apiService.getVodInfo(user, pass, streamId = movieId)
                _movieData.value = data

                // Similares da mesma categoria
                if (categoryId != null) {
                    val all = apiService.getVodStreams(user, pass, categoryId = categoryId)
                    // Drops the movie being shown, then keeps the first 15, so a category of 20
                    // streams that includes this one yields 15 items. A null categoryId leaves the
                    // previous list as it was.
                    _similarItems.value = all
                        .filter { it.streamId != movieId }
                        .take(15)
                        .map { MediaItem.fromMovie(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs after success, failure or cancellation of this load.
                _isLoading.value = false
            }
        }
    }

    fun playUrl(): String? {
        val (user, pass) = credentials ?: return null
        val data = _movieData.value ?: return null
        val movie = data.movieData ?: return null
        // Falls back to mp4 when the server gives no container extension.
        val ext = movie.containerExtension ?: "mp4"
        return StreamUrlBuilder.movieUrl(user, pass, movie.streamId, ext, session.serverBaseUrl)
    }

    /**
     * ID estável para [com.belbenix.playchannels.data.playback.PlaybackPositionRepository].
     */
    fun playContentId(): String? {
        val stream = _movieData.value?.movieData ?: return null
        return PlaybackPositionRepository.movieContentId(stream.streamId)
    }

    /**
     * Uses "Filme" when the info is missing or its name is blank.
     */
    fun playTitle(): String =
        displayInfo()?.name?.takeIf { it.isNotBlank() } ?: "Filme"

    fun displayInfo(): MovieInfo? = _movieData.value?.info
}
