/*
 * Keeps an ordered list of in-progress movies and episodes as one JSON string in private
 * SharedPreferences, and reads and rewrites the whole list on each change. register adds or
 * refreshes an entry and seeds its position from PlaybackPositionRepository. updateProgress stores
 * the latest position, or drops the entry once it is finished. The read methods filter and format
 * the list for the UI. updateProgress only changes entries that register has already added.
 */
package com.belbenix.playchannels.data.library

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository

class ContinueWatchingRepository(
    context: Context,
    private val playbackPositionRepository: PlaybackPositionRepository
) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * TypeToken keeps the generic element type so Gson rebuilds ContinueEntry objects.
     */
    private val listType = object : TypeToken<List<ContinueEntry>>() {}.type

    fun register(entry: ContinueEntry) {
        val all = getAll().toMutableList()
        val existing = all.indexOfFirst { it.contentKey == entry.contentKey }
        val withProgress = entry.copy(
            positionMs = playbackPositionRepository.getResumePositionMs(entry.contentKey),
            updatedAt = System.currentTimeMillis()
        )
        // A known entry keeps its stored position, duration and list slot; only display fields and
        // updatedAt change.
        if (existing >= 0) {
            all[existing] = all[existing].copy(
                name = withProgress.name,
                posterUrl = withProgress.posterUrl,
                categoryId = withProgress.categoryId,
                updatedAt = withProgress.updatedAt
            )
        } else {
            // New entries go to the front of the list.
            all.add(0, withProgress)
        }
        saveAll(all)
    }

    fun updateProgress(contentKey: String, positionMs: Long, durationMs: Long) {
        if (contentKey.isBlank()) return
        val all = getAll().toMutableList()
        val index = all.indexOfFirst { it.contentKey == contentKey }
        if (index < 0) return

        // Past 95% of the duration the entry counts as finished
        val completed = positionMs <= 0 || durationMs <= 0 || positionMs >= durationMs * 0.95
        if (completed) {
            all.removeAt(index)
        } else {
            all[index] = all[index].copy(
                positionMs = positionMs,
                durationMs = durationMs,
                updatedAt = System.currentTimeMillis()
            )
        }
        saveAll(all)
    }

    fun getAll(): List<ContinueEntry> {
        val json = prefs.getString(KEY_ITEMS, null) ?: return emptyList()
        // Unparseable JSON yields an empty list instead of throwing.
        return runCatching { gson.fromJson<List<ContinueEntry>>(json, listType) }.getOrDefault(emptyList())
    }

    fun getForBrowseType(isSeries: Boolean): List<MediaItem> {
        // Only entries the position repository still reports as started appear, newest first.
        return getAll()
            .filter { entry ->
                playbackPositionRepository.getResumePositionMs(entry.contentKey) > 0 &&
                    entry.isSeries == isSeries
            }
            .sortedByDescending { it.updatedAt }
            .map { it.toMediaItem() }
            // Episodes open their series, so a series is listed once, at its newest episode.
            .distinctBy { it.id }
    }

    fun progressLabel(contentKey: String): String? {
        val entry = getAll().firstOrNull { it.contentKey == contentKey } ?: return null
        val position = entry.positionMs.takeIf { it > 0 } ?: playbackPositionRepository.getResumePositionMs(contentKey)
        val duration = entry.durationMs
        if (position <= 0 || duration <= 0) return null
        // Position 30000 of 60000 gives 50%; the clamp shows a started item as 1% to 99%, never 0%
        // or 100%.
        val percent = ((position.toFloat() / duration) * 100).toInt().coerceIn(1, 99)
        return "$percent%"
    }

    private fun saveAll(items: List<ContinueEntry>) {
        prefs.edit().putString(KEY_ITEMS, gson.toJson(items)).apply()
    }

    companion object {
        private const val PREFS_NAME = "continue_watching"
        private const val KEY_ITEMS = "items"
    }
}
