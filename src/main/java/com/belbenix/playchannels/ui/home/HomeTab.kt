/*
 * Fixed home tabs, each paired with a Portuguese display label.
 */
package com.belbenix.playchannels.ui.home

enum class HomeTab(val label: String) {
    RECOMENDACOES("Recomendações"),
    FILMES("Filmes"),
    SERIES("Séries"),
    ANIMES("Animes"),
    CRIANCAS("Crianças")
}
