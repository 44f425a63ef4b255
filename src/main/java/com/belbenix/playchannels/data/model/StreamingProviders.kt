/*
 * Pairs each listed streaming service with a logo and lowercase keywords, and finds the server
 * category that a chosen service's keywords point to.
 */
package com.belbenix.playchannels.data.model

import com.belbenix.playchannels.R

// --- DEFINISI PROVIDER FAVORIT ---

val favoriteStreamingProviders = listOf(
    StreamingProvider("Netflix", R.drawable.logo_netflix, listOf("netflix")),
    StreamingProvider("Prime Video", R.drawable.logo_prime, listOf("prime", "amazon")),
    StreamingProvider("Apple TV+", R.drawable.logo_appletv, listOf("apple", "appletv", "apple tv")),
    StreamingProvider("Disney+", R.drawable.logo_disney, listOf("disney")),
    StreamingProvider("HBO Max", R.drawable.logo_hbo, listOf("hbo", "max")),
    StreamingProvider("Paramount+", R.drawable.logo_paramount, listOf("paramount"))
)

fun findCategoryByProvider(categories: List<Category>, provider: StreamingProvider): Category? {
    // Returns the first category, in list order, whose name contains any keyword ignoring case, or
    // null if none does; "Filmes DISNEY" matches the keyword "disney".
    return categories.find { category ->
        provider.keywords.any { keyword ->
            // Cocokkan kata kunci secara case-insensitive
            category.categoryName.contains(keyword, ignoreCase = true)
        }
    }
}
