/*
 * Search categories, each holding the Portuguese text shown as its label.
 */
package com.belbenix.playchannels.ui.search

enum class SearchFilter(val label: String) {
    ALL("Tudo"),
    MOVIES("Filmes"),
    SERIES("Séries"),
    ANIME("Animes"),
    KIDS("Crianças")
}
