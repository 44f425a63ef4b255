/*
 * Pairs a shortcut label with the keywords listed for it.
 */
package com.belbenix.playchannels.data.model

data class KidsShortcutDef(
    val label: String,
    val keywords: List<String>
)
