/*
 * Holds one stream entry whose JSON keys are mapped through SerializedName annotations. Every
 * field has a default value, and category_id is kept untyped as categoryIdRaw.
 */
package com.belbenix.playchannels.data.model

import com.google.gson.annotations.SerializedName

data class StreamItem(
    val num: Int? = null,
    val name: String = "",
    @SerializedName("stream_type") val streamType: String? = null,
    @SerializedName("stream_id") val streamId: Int = 0,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("added") val added: String? = null,

    // CATEGORY ID bisa number atau string tergantung provider:
    @SerializedName("category_id") internal val categoryIdRaw: Any? = null,
    @SerializedName("epg_channel_id") val epgChannelId: String? = null,
    @SerializedName("tv_archive") val tvArchive: Int? = null,
    @SerializedName("direct_source") val directSource: String? = null,

    @SerializedName("rating") val rating: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null
) {
    /**
     * Converted through the asIdString extension on each read, so the value is recomputed every
     * time rather than stored.
     */
    val categoryId: String? get() = categoryIdRaw.asIdString()
}
