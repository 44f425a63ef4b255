/*
 * Bundles a series' info, its season list and episode lists keyed by string.
 */
package com.belbenix.playchannels.data.model

data class SeriesInfoResponse(
    val info: SeriesInfo? = null,
    val seasons: List<SeasonInfo>? = null,
    val episodes: Map<String, List<Episode>>? = null
)
