/*
 * Shortcut entry with an optional cover, category and content id, marked as series or not.
 */
package com.belbenix.playchannels.data.model

data class KidsShortcutItem(
    val label: String,
    val coverUrl: String?,
    val categoryId: String?,
    val contentId: Int?,
    val isSeries: Boolean
)
