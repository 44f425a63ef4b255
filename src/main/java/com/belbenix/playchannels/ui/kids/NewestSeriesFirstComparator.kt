package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.SeriesItem
import kotlin.comparisons.compareValues

/** Compares series for the KidsViewModel. */
internal class NewestSeriesFirstComparator : java.util.Comparator<SeriesItem> {
    /**
     * Compares newest series first, using the last-modified timestamp when available. Falls back to 0 for series that do not expose a numeric one.
     *
     * @param a the first series item.
     * @param b the second series item.
     * @return a negative, zero, or positive number that orders newer series before older series.
     */
    override fun compare(a: SeriesItem, b: SeriesItem): Int =
        compareValues(b.lastModified?.toLongOrNull() ?: 0L, a.lastModified?.toLongOrNull() ?: 0L)
}
