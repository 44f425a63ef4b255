/*
 * Describes a favourite movie or series, converts it to a MediaItem and builds its content key
 * from a prefixed id.
 */
package com.belbenix.playchannels.data.library

import com.belbenix.playchannels.data.model.MediaItem

data class FavoriteEntry(
    val contentKey: String,
    val mediaId: Int,
    val name: String,
    val posterUrl: String?,
    val categoryId: String?,
    val isSeries: Boolean
) {
    fun toMediaItem(): MediaItem = MediaItem(
        id = mediaId,
        name = name,
        posterUrl = posterUrl,
        categoryId = categoryId,
        isSeries = isSeries
    )

    companion object {
        // Movie favourites use the stream id as mediaId, so stream 7 gives key movie_7.
        fun movie(streamId: Int, name: String, posterUrl: String?, categoryId: String?) =
            FavoriteEntry(contentKeyForMovie(streamId), streamId, name, posterUrl, categoryId, false)

        fun series(seriesId: Int, name: String, posterUrl: String?, categoryId: String?) =
            FavoriteEntry(contentKeyForSeries(seriesId), seriesId, name, posterUrl, categoryId, true)

        // The prefix keeps movie and series ids apart: id 7 yields movie_7 and series_7.
        fun contentKeyForMovie(streamId: Int) = "movie_$streamId"
        fun contentKeyForSeries(seriesId: Int) = "series_$seriesId"
    }
}
