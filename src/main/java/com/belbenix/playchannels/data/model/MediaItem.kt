package com.belbenix.playchannels.data.model

/** Generic playable item, built from either a movie or a series. */
data class MediaItem(
    val id: Int,
    val name: String,
    val posterUrl: String?,
    val categoryId: String?,
    val isSeries: Boolean = false,
) {
    companion object {
        fun fromMovie(item: StreamItem) =
            MediaItem(item.streamId, item.name, item.streamIcon, item.categoryId, false)

        /**
         * Here id holds seriesId rather than a stream id, so read it together with isSeries.
         */
        fun fromSeries(item: SeriesItem) =
            MediaItem(item.seriesId, item.name, item.cover, item.categoryId, true)
    }
}
