/*
 * Carries a series' descriptive fields as parsed by Gson and picks one rating string to show.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class SeriesInfo(
    val name: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    val rating: String? = null,
    @SerializedName("rating_5based") val rating5Based: Double? = null,
    val cover: String? = null,
    @SerializedName("releaseDate") val releaseDate: String? = null,
    @SerializedName("episode_run_time") val episodeRunTime: String? = null,
    @SerializedName("backdrop_path") val backdropPath: List<String>? = null
) {
    /**
     * Prefers the non-blank text rating, then the 5-based score formatted to one decimal in the
     * default locale (4.25 gives "4.3"), and otherwise "0.0".
     */
    val displayRating: String
        get() = rating?.takeIf { it.isNotBlank() }
            ?: rating5Based?.let { "%.1f".format(it) }
            ?: "0.0"
}
