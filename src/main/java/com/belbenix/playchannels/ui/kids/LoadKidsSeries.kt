/*
 * Collects series from all given categories, with one parallel request each, into a single list.
 */
package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.SeriesItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun loadKidsSeries(
    categories: List<Category>,
    model: KidsViewModel,
    user: String,
    pass: String
): List<SeriesItem> = coroutineScope {
    // Nothing is deduplicated, so a series under two categories appears twice; one failed request
    // fails the call.
    categories.map { category ->
        async { loadKidsSeriesForCategory(model, user, pass, category) }
    }.awaitAll().flatten()
}
