/*
 * Holds the keyword lists and helpers that pick out kids content by case-insensitive substring
 * matching on names, and that order the kids sections.
 */
package com.belbenix.playchannels.data.model

/**
 * Each entry pairs a display name with search substrings, including partial forms and English
 * titles.
 */
val popularKidsShortcuts = listOf(
    KidsShortcutDef("Sonic", listOf("sonic")),
    KidsShortcutDef("Bob Esponja", listOf("bob esponja", "sponge")),
    KidsShortcutDef("Meninas Superpoderosas", listOf("meninas super", "powerpuff")),
    KidsShortcutDef("Homem-Aranha", listOf("homem-aranha", "homem aranha", "spider-man", "spiderman")),
    KidsShortcutDef("Poderoso Chefinho", listOf("poderoso chefinho", "boss baby", "chefinho")),
    KidsShortcutDef("Shrek", listOf("shrek")),
    KidsShortcutDef("Toy Story", listOf("toy story")),
    KidsShortcutDef("Barbie", listOf("barbie")),
    KidsShortcutDef("Madagascar", listOf("madagascar", "madaga"))
)

/**
 * Accented and unaccented spellings are both listed because matching is a plain substring check
 * with no accent folding.
 */
private val kidsCategoryKeywords = listOf(
    "infantil",
    "criança",
    "crianca",
    "crianças",
    "criancas",
    "kids",
    "children",
    "familia",
    "família",
    "desenho",
    "cartoon"
)

/**
 * For example, "Desenhos Animados" matches through "desenho".
 */
fun isKidsCategory(name: String): Boolean {
    val normalized = name.lowercase()
    return kidsCategoryKeywords.any { normalized.contains(it) }
}

/**
 * Returns the first match in list order, so the input order decides which category wins. Returns
 * null when nothing matches or the keywords are empty.
 */
fun findKidsCategory(categories: List<Category>, keywords: List<String>): Category? =
    categories.firstOrNull { category ->
        keywords.any { keyword -> category.categoryName.contains(keyword, ignoreCase = true) }
    }

fun findKidsMovie(movies: List<StreamItem>, keywords: List<String>): StreamItem? =
    movies.firstOrNull { movie ->
        keywords.any { keyword -> movie.name.contains(keyword, ignoreCase = true) }
    }

fun findKidsSeries(series: List<SeriesItem>, keywords: List<String>): SeriesItem? =
    series.firstOrNull { item ->
        keywords.any { keyword -> item.name.contains(keyword, ignoreCase = true) }
    }

/**
 * Because false sorts before true, titles containing "filme" come first, then "especial", then
 * case-sensitive alphabetical order. For example: "Filme Especial", "Filmes Infantis", "Especial
 * Natal", "Desenhos".
 */
fun sortKidsSections(sections: List<KidsCategorySection>): List<KidsCategorySection> =
    sections.sortedWith(
        compareBy<KidsCategorySection>(
            { !it.title.contains("filme", ignoreCase = true) },
            { !it.title.contains("especial", ignoreCase = true) },
            { it.title }
        )
    )
