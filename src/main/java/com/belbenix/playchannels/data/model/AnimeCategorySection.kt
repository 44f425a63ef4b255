/*
 * Groups one category's id and title with its media items.
 */
package com.belbenix.playchannels.data.model

data class AnimeCategorySection(
    val categoryId: String,
    val title: String,
    val items: List<MediaItem>
)
