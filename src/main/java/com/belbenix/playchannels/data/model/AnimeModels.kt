/*
 * Defines preset anime shortcuts, each with search keywords, and helpers that match categories or
 * series by case-insensitive substring.
 */
package com.belbenix.playchannels.data.model

/**
 * Any one keyword matching counts as a hit, so "shingeki" also finds Attack On Titan.
 */
val popularAnimeShortcuts = listOf(
    AnimeShortcutDef("Solo Leveling", listOf("solo leveling")),
    AnimeShortcutDef("Dragon Ball", listOf("dragon ball")),
    AnimeShortcutDef("Jujutsu Kaisen", listOf("jujutsu")),
    AnimeShortcutDef("Naruto", listOf("naruto")),
    AnimeShortcutDef("One Piece", listOf("one piece")),
    AnimeShortcutDef("Attack On Titan", listOf("attack on titan", "shingeki")),
    AnimeShortcutDef("Demon Slayer", listOf("demon slayer", "kimetsu")),
    AnimeShortcutDef("Frieren", listOf("frieren")),
    AnimeShortcutDef("Gachiakuta", listOf("gachiakuta"))
)

fun isAnimeCategory(name: String): Boolean {
    val n = name.lowercase()
    // Lowercasing first means "ANIME" and "Animé" both match, as does any name containing the
    // word, such as "Animes VF".
    return "anime" in n || "animé" in n
}

/**
 * Returns the first category in list order whose name contains any keyword, or null. An empty
 * keyword list always gives null.
 */
fun findAnimeCategory(categories: List<Category>, keywords: List<String>): Category? =
    categories.firstOrNull { category ->
        keywords.any { keyword ->
            category.categoryName.contains(keyword, ignoreCase = true)
        }
    }

/**
 * Applies the same rule as the category search, but to series names.
 */
fun findAnimeSeries(series: List<SeriesItem>, keywords: List<String>): SeriesItem? =
    series.firstOrNull { item ->
        keywords.any { keyword ->
            item.name.contains(keyword, ignoreCase = true)
        }
    }
