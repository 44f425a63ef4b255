/*
 * Holds one resumable playback record for a movie or episode and converts it into a MediaItem for
 * browse lists.
 */
package com.belbenix.playchannels.data.library

import com.belbenix.playchannels.data.model.MediaItem

data class ContinueEntry(
    val contentKey: String,
    val mediaId: Int,
    val name: String,
    val posterUrl: String?,
    val categoryId: String?,
    val isSeries: Boolean,
    val episodeId: Int? = null,
    val seriesId: Int? = null,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val updatedAt: Long = System.currentTimeMillis()
) {
    /**
     * A series entry uses seriesId when set, else mediaId; seriesId 12 with mediaId 340 gives id
     * 12.
     */
    fun toMediaItem(): MediaItem = MediaItem(
        id = if (isSeries) (seriesId ?: mediaId) else mediaId,
        name = name,
        posterUrl = posterUrl,
        categoryId = categoryId,
        isSeries = isSeries
    )
}
