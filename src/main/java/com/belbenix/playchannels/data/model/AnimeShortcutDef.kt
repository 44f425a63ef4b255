/*
 * Pairs a display label with the keywords used to find its content.
 */
package com.belbenix.playchannels.data.model

data class AnimeShortcutDef(
    val label: String,
    val keywords: List<String>
)
