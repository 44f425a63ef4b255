package com.belbenix.playchannels.ui.browse

/**
 * Which catalogue a browse screen lists: MOVIES uses the VOD actions, SERIES the series ones.
 */
enum class BrowseType {
    MOVIES,
    SERIES
}
