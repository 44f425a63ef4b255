package com.belbenix.playchannels.ui.browse

/**
 * FAVORITES and CONTINUE are the two fixed sidebar entries; CATEGORY rows come from the server.
 */
enum class BrowseSidebarSection {
    FAVORITES,
    CONTINUE,
    CATEGORY
}
