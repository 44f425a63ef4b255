package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.StreamItem

internal class FeaturedMovieLoader(
    private val model: KidsViewModel,
    private val user: String,
    private val pass: String,
    private val movie: StreamItem,
) {
    /**
     * Loads the featured movie's VOD info. If the request fails, falls back to a bare [FeaturedItem] built from the stream.
     */
    suspend fun load(): FeaturedItem = try {
        // Failures from this request or from fromMovieData both fall back to the stream-only item,
        // so callers still get a featured entry.
        val details = model.apiService.getVodInfo(user, pass, streamId = movie.streamId)
        FeaturedItem.fromMovieData(details, movie)
    } catch (_: Exception) {
        FeaturedItem.fromStream(movie)
    }
}
