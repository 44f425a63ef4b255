/*
 * Parses one season's metadata, deriving a season number of at least 1 and a display label from
 * it.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class SeasonInfo(
    @SerializedName("season_number") internal val seasonNumberRaw: Any? = 1,
    val name: String? = null,
    @SerializedName("episode_count") val episodeCount: Int? = null,
    val cover: String? = null,
    val cover_big: String? = null,
    val air_date: String? = null,
    val overview: String? = null
) {
    /**
     * Recomputed on each read; anything asIntOrNull maps to null, zero or a negative number
     * becomes 1.
     */
    val seasonNumber: Int get() = seasonNumberRaw.asIntOrNull()?.takeIf { it > 0 } ?: 1

    /**
     * A missing or blank name yields a label such as "Temporada 3".
     */
    val displayName: String
        get() = name?.takeIf { it.isNotBlank() } ?: "Temporada $seasonNumber"
}
