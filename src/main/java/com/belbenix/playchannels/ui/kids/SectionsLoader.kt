/*
 * Fetches the VOD streams and series for each category concurrently in the caller's scope. It
 * sorts each list with the newest-first comparators and appends the resulting sections to the
 * caller's mutable list.
 */
package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.Category
import com.belbenix.playchannels.data.model.KidsCategorySection
import com.belbenix.playchannels.data.model.MediaItem
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class SectionsLoader(
    private val vodCategories: List<Category>,
    private val seriesCategories: List<Category>,
    private val sections: MutableList<KidsCategorySection>,
    private val model: KidsViewModel,
    private val user: String,
    private val pass: String,
) {
    /**
     * Loads every VOD category, then every series category, in parallel per category.
     * Sections are only added once both groups have loaded, VOD sections first.
     */
    suspend fun load(scope: CoroutineScope): Boolean {
        // awaitAll rethrows the first failed fetch, so one failing category aborts load before
        // anything is added; series requests start only after every VOD request finishes.
        val vodSections = vodCategories.map { cat ->
            scope.async {
                val movies = model.apiService.getVodStreams(user, pass, categoryId = cat.categoryId)
                // The prefix keeps ids distinct across groups: category id 5 gives "vod-5" here
                // and "series-5" below.
                KidsCategorySection(
                    "vod-" + cat.categoryId,
                    cat.categoryName.uppercase(Locale.ROOT),
                    movies.sortedWith(NewestStreamFirstComparator()).map { MediaItem.fromMovie(it) },
                )
            }
        }.awaitAll()
        val seriesSections = seriesCategories.map { cat ->
            scope.async {
                val series = model.apiService.getSeries(user, pass, categoryId = cat.categoryId)
                KidsCategorySection(
                    "series-" + cat.categoryId,
                    cat.categoryName.uppercase(Locale.ROOT),
                    series.sortedWith(NewestSeriesFirstComparator()).map { MediaItem.fromSeries(it) },
                )
            }
        }.awaitAll()
        sections.addAll(vodSections)
        // The result reflects only the series add, so it is false when there are no series
        // categories, even if VOD sections were added.
        return sections.addAll(seriesSections)
    }
}
