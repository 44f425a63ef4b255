package com.belbenix.playchannels.ui.kids

import com.belbenix.playchannels.data.model.StreamItem
import kotlin.comparisons.compareValues

/** Compares streams for the KidsViewModel. */
internal class NewestStreamFirstComparator : java.util.Comparator<StreamItem> {
    /**
     * Compares newest movies first, using the added timestamp when available. Falls back to 0 for streams that do not expose a numeric one.
     *
     * @param a the first stream item.
     * @param b the second stream item.
     * @return a negative, zero, or positive number that orders newer movies before older movies.
     */
    override fun compare(a: StreamItem, b: StreamItem): Int =
        compareValues(b.added?.toLongOrNull() ?: 0L, a.added?.toLongOrNull() ?: 0L)
}
