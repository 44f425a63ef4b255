/*
 * Builds the display model for a featured banner from four sources: a movie list item, movie
 * details, a series list item, or series details. Every factory turns the rating's dot into a
 * comma, so "7.5" becomes "7,5", and uses "0,0" when there is no rating. The detail factories take
 * each field from the info block first and fall back to the list item. metadataLine then joins
 * whichever of these fields are present.
 */
package com.belbenix.playchannels.data.model

data class FeaturedItem(
    val id: Int,
    val categoryId: String?,
    val title: String,
    val bannerUrl: String?,
    val rating: String,
    val year: String?,
    val genre: String?,
    val duration: String?,
    val plot: String,
    val containerExtension: String? = null
) {
    /**
     * Blank year, genre or duration is skipped, e.g. "★ 7,5 | 2020 | Drama" when duration is blank.
     */
    val metadataLine: String
        get() = buildString {
            // The rating always comes first, even when it is the default "0,0".
            append("★ $rating")
            year?.takeIf { it.isNotBlank() }?.let { append(" | $it") }
            genre?.takeIf { it.isNotBlank() }?.let { append(" | $it") }
            duration?.takeIf { it.isNotBlank() }?.let { append(" | $it") }
        }

    companion object {
        /**
         * Year, genre and duration stay null and plot is empty, so metadataLine shows only the
         * rating.
         */
        fun fromStream(movie: StreamItem): FeaturedItem {
            return FeaturedItem(
                id = movie.streamId,
                categoryId = movie.categoryId,
                title = movie.name,
                bannerUrl = movie.streamIcon,
                rating = movie.rating?.replace(".", ",") ?: "0,0",
                year = null,
                genre = null,
                duration = null,
                plot = "",
                containerExtension = movie.containerExtension
            )
        }

        fun fromMovieData(data: MovieData, fallback: StreamItem? = null): FeaturedItem {
            val info = data.info
            // If there is neither movieData nor a fallback, this returns a placeholder with id 0,
            // title "Filme" and rating "0,0", built through fromStream.
            val movieData = data.movieData ?: fallback ?: return fromStream(StreamItem(name = "Filme", streamId = 0))
            // A blank info name falls back to the list name. The duration goes through
            // formatDuration, while year and genre are used only from info.
            return FeaturedItem(
                id = movieData.streamId,
                categoryId = movieData.categoryId,
                title = info?.name?.ifBlank { null } ?: movieData.name,
                bannerUrl = info?.movieImage ?: movieData.streamIcon,
                rating = (info?.displayRating ?: movieData.rating)?.replace(".", ",") ?: "0,0",
                year = info?.year,
                genre = info?.genre,
                duration = formatDuration(info?.duration),
                plot = info?.plot ?: "",
                containerExtension = movieData.containerExtension
            )
        }

        /**
         * The year is the first four characters of releaseDate, so "2019-05-01" gives "2019".
         * Duration is always null, so metadataLine leaves it out.
         */
        fun fromSeries(item: SeriesItem): FeaturedItem {
            return FeaturedItem(
                id = item.seriesId,
                categoryId = item.categoryId,
                title = item.name,
                bannerUrl = item.cover,
                rating = item.rating?.replace(".", ",") ?: "0,0",
                year = item.releaseDate?.take(4),
                genre = item.genre,
                duration = null,
                plot = item.plot ?: ""
            )
        }

        /**
         * The id and categoryId always come from fallback. The banner is taken from the first of
         * these that is present: cover, then the first backdropPath entry, then the fallback
         * cover.
         */
        fun fromSeriesInfo(response: SeriesInfoResponse, fallback: SeriesItem): FeaturedItem {
            val info = response.info
            return FeaturedItem(
                id = fallback.seriesId,
                categoryId = fallback.categoryId,
                title = info?.name?.ifBlank { null } ?: fallback.name,
                bannerUrl = info?.cover ?: info?.backdropPath?.firstOrNull() ?: fallback.cover,
                rating = (info?.displayRating ?: fallback.rating)?.replace(".", ",") ?: "0,0",
                year = info?.releaseDate?.take(4) ?: fallback.releaseDate?.take(4),
                genre = info?.genre ?: fallback.genre,
                duration = null,
                plot = info?.plot ?: fallback.plot ?: ""
            )
        }

        // Turns "HH:MM:SS" into "Xh MMmin" / "Xmin"; other formats are returned unchanged
        private fun formatDuration(duration: String?): String? {
            // Returning null here makes metadataLine skip the duration.
            if (duration.isNullOrBlank()) return null
            val parts = duration.split(":")
            // Seconds are ignored, and a part that is not a number counts as 0. For example,
            // "01:05:00" gives "1h 05min", "00:42:10" gives "42min", and "00:00:30" gives null.
            return if (parts.size == 3) {
                val h = parts[0].toIntOrNull() ?: 0
                val m = parts[1].toIntOrNull() ?: 0
                if (h > 0) "${h}h ${m.toString().padStart(2, '0')}min"
                else if (m > 0) "${m}min"
                else null
            } else duration
        }
    }
}
