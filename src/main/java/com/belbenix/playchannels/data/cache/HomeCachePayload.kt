/*
 * Snapshot of the home screen's lists that the repository serializes to JSON, with every list
 * defaulting to empty.
 */
package com.belbenix.playchannels.data.cache

import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.MediaItem

data class HomeCachePayload(
    val vodCategories: List<Category> = emptyList(),
    val seriesCategories: List<Category> = emptyList(),
    val movies: List<MediaItem> = emptyList(),
    val series: List<MediaItem> = emptyList(),
    val featured: List<FeaturedItem> = emptyList()
) {
    /**
     * The category lists are not checked, so a payload that holds only categories counts as having
     * no content.
     */
    fun hasContent(): Boolean = movies.isNotEmpty() || series.isNotEmpty() || featured.isNotEmpty()
}
