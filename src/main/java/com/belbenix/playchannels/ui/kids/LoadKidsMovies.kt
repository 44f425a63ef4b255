/*
 * Gathers VOD streams from every given category, with one concurrent request per category, into
 * one flat list.
 */
package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.StreamItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun loadKidsMovies(
    categories: List<Category>,
    model: KidsViewModel,
    user: String,
    pass: String
): List<StreamItem> = coroutineScope {
    // Flattening keeps category order; a failing request cancels the other requests and fails the
    // whole call.
    categories.map { category ->
        async { loadKidsMoviesForCategory(model, user, pass, category) }
    }.awaitAll().flatten()
}
