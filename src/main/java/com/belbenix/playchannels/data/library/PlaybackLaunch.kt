/*
 * Holds what the player needs to start a stream, and can turn that into a Continue Watching entry.
 */
package com.belbenix.playchannels.data.library

/**
 * Data needed to start playback and build a Continue Watching entry.
 */
data class PlaybackLaunch(
    val url: String,
    val contentId: String,
    val title: String,
    val mediaId: Int = 0,
    val posterUrl: String? = null,
    val categoryId: String? = null,
    val isSeries: Boolean = false,
    val episodeId: Int? = null,
    val seriesId: Int? = null
) {
    /**
     * Maps contentId to contentKey and title to name. Omitted values pass through unchanged, so
     * mediaId is 0 and the ids stay null.
     */
    fun toContinueEntry(): ContinueEntry =
        ContinueEntry(
            contentKey = contentId,
            mediaId = mediaId,
            name = title,
            posterUrl = posterUrl,
            categoryId = categoryId,
            isSeries = isSeries,
            episodeId = episodeId,
            seriesId = seriesId
        )
}
