package com.belbenix.playchannels.data.model

/** Popular anime shortcut, pointing at a series or a category. */
data class AnimeShortcutItem(
    val label: String,
    val coverUrl: String?,
    val categoryId: String?,
    val seriesId: Int?
)
