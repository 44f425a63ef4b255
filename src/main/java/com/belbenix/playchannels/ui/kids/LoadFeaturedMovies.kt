/*
 * Loads featured movie entries for all candidates concurrently and keeps only the first four.
 */
package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.StreamItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun loadFeaturedMovies(
    movieCandidates: List<StreamItem>,
    model: KidsViewModel,
    user: String,
    pass: String
): List<FeaturedItem> = coroutineScope {
    // Every candidate is loaded before take(4) trims the list, so extra candidates still run a
    // load; results keep candidate order.
    movieCandidates.map { movie ->
        async { FeaturedMovieLoader(model, user, pass, movie).load() }
    }.awaitAll().take(4)
}
