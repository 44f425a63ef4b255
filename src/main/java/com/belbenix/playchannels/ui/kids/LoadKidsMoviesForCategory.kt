/*
 * Fetches the VOD streams of one category through the view model's API service, passing the given
 * credentials.
 */
package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.StreamItem

internal suspend fun loadKidsMoviesForCategory(
    model: KidsViewModel,
    user: String,
    pass: String,
    category: Category
): List<StreamItem> {
    return model.apiService.getVodStreams(user, pass, categoryId = category.categoryId)
}
