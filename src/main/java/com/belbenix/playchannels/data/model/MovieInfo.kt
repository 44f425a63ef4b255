package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

/**
 * The info part of get_vod_info. Every field may be missing.
 */
data class MovieInfo(
    val name: String? = null,
    @SerializedName("movie_image") val movieImage: String? = null,
    @SerializedName("cover_big") val cover: String? = null,
    @SerializedName("backdrop_path") val backdropPath: List<String>? = null,
    val plot: String? = null,
    val genre: String? = null,
    val year: String? = null,
    val duration: String? = null,
    val rating: String? = null,
    @SerializedName("rating_5based") val rating5Based: Double? = null
) {
    /**
     * A non-blank text rating wins, else rating5Based at one decimal, else "0.0".
     */
    val displayRating: String
        get() = rating?.takeIf { it.isNotBlank() }
            ?: rating5Based?.let { "%.1f".format(it) }
            ?: "0.0"
}
