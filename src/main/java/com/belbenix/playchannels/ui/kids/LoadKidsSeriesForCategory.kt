/*
 * Requests the series of one category from the view model's API service with the given credentials
 * and returns that list.
 */
package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.SeriesItem

internal suspend fun loadKidsSeriesForCategory(
    model: KidsViewModel,
    user: String,
    pass: String,
    category: Category
): List<SeriesItem> {
    return model.apiService.getSeries(user, pass, categoryId = category.categoryId)
}
