/*
 * Groups a kids category's media items under a display title.
 */
package com.belbenix.playchannels.data.model

data class KidsCategorySection(
    val categoryId: String,
    val title: String,
    val items: List<MediaItem>
)
