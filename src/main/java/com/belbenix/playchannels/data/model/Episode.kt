package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

/**
 * One episode of get_series_info. Ids and numbers arrive as text or numbers, so they are kept raw
 * and read through asIntOrNull.
 */
data class Episode(
    @SerializedName("id") internal val episodeIdRaw: Any? = null,
    @SerializedName("episode_num") internal val episodeNumRaw: Any? = null,
    @SerializedName("season") internal val seasonNumberRaw: Any? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    val title: String? = null
) {
    /**
     * 0 when the id is missing or unreadable.
     */
    val episodeId: Int get() = episodeIdRaw.asIntOrNull() ?: 0

    val episodeNum: Int? get() = episodeNumRaw.asIntOrNull()

    val seasonNumber: Int? get() = seasonNumberRaw.asIntOrNull()
}
