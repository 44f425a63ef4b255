package com.belbenix.playchannels.ui.browse

/**
 * One sidebar row. categoryId is set only for CATEGORY rows.
 */
data class BrowseSidebarItem(
    val section: BrowseSidebarSection,
    val label: String,
    val categoryId: String? = null
)
