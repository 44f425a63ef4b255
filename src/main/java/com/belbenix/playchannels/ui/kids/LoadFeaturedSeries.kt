/*
 * Builds up to four featured series entries from detail requests run in parallel.
 */
package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.SeriesItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun loadFeaturedSeries(
    seriesCandidates: List<SeriesItem>,
    model: KidsViewModel,
    user: String,
    pass: String
): List<FeaturedItem> {
    return coroutineScope {
        // Results follow candidate order, so the first four candidates win; a failed detail
        // request falls back to plain series data instead of failing the batch.
        seriesCandidates.map { item ->
            async { loadFeaturedSeriesItem(model, user, pass, item) }
        }.awaitAll().take(4)
    }
}
