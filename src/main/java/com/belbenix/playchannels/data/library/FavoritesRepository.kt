/*
 * Stores the user's favorites as a single JSON array string in app-private shared preferences,
 * using Gson to read and write it. There is no in-memory cache: every public method reloads and
 * parses the whole list. toggle reads the list, edits it and rewrites it in one pass, and
 * getForBrowseType filters the stored entries by their series flag.
 */
package com.belbenix.playchannels.data.library

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belbenix.playchannels.data.model.MediaItem
import java.lang.reflect.Type

/** Locally persisted favorites, keyed by content key. */
class FavoritesRepository(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val listType: Type = object : TypeToken<List<FavoriteEntry>>() {}.type

    fun getAll(): List<FavoriteEntry> {
        // A missing key returns an empty list, and runCatching turns a parse failure into an empty
        // list instead of an exception.
        val raw = prefs.getString(KEY_ITEMS, null) ?: return emptyList()
        return runCatching {
            gson.fromJson<List<FavoriteEntry>>(raw, listType)
        }.getOrElse { emptyList() }
    }

    fun isFavorite(contentKey: String): Boolean = getAll().any { it.contentKey == contentKey }

    /**
     * Returns the new state: false when the key was found and removed, true when the entry was
     * added. Matching uses contentKey alone, so an entry with the same key but different fields
     * still removes the stored one.
     */
    fun toggle(entry: FavoriteEntry): Boolean {
        val list = getAll().toMutableList()
        val index = list.indexOfFirst { it.contentKey == entry.contentKey }
        return if (index >= 0) {
            list.removeAt(index)
            saveAll(list)
            false
        } else {
            // Inserting at index 0 keeps the most recently added favorite first.
            list.add(0, entry)
            saveAll(list)
            true
        }
    }

    fun getForBrowseType(isSeries: Boolean): List<MediaItem> =
        getAll()
            .filter { it.isSeries == isSeries }
            .map { it.toMediaItem() }

    private fun saveAll(items: List<FavoriteEntry>) {
        // apply() updates the preferences in memory at once and writes to disk later, so a getAll
        // call right after this sees the change.
        prefs.edit().putString(KEY_ITEMS, gson.toJson(items)).apply()
    }

    companion object {
        private const val PREFS_NAME = "user_favorites"
        private const val KEY_ITEMS = "items"
    }
}
