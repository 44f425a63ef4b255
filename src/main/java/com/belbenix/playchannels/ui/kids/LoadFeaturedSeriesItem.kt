package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.SeriesItem

internal suspend fun loadFeaturedSeriesItem(
    model: KidsViewModel,
    user: String,
    pass: String,
    item: SeriesItem
): FeaturedItem = try {
    // One details request per series id; the catch below takes any Exception, not only network
    // errors.
    val response = model.apiService.getSeriesInfo(user, pass, seriesId = item.seriesId)
    FeaturedItem.fromSeriesInfo(response, item)
} catch (_: Exception) {
    // Falls back to the plain series entry when the details can't be loaded
    FeaturedItem.fromSeries(item)
}
