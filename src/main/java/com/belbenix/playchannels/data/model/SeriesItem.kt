/*
 * Holds one series listing entry parsed by Gson, keeping the category id raw and reading it back
 * as a string.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class SeriesItem(
    val num: Int? = null,
    val name: String = "",
    @SerializedName("series_id") val seriesId: Int = 0,
    val cover: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    @SerializedName("category_id") internal val categoryIdRaw: Any? = null,
    val rating: String? = null,
    @SerializedName("last_modified") val lastModified: String? = null,
    @SerializedName("releaseDate") val releaseDate: String? = null
) {
    /**
     * Recomputed from the raw JSON value by asIdString on every access, so the raw field stays the
     * only stored copy.
     */
    val categoryId: String? get() = categoryIdRaw.asIdString()
}
