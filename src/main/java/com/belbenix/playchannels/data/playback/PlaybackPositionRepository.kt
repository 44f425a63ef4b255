/*
 * Persists a playback position and duration per content id and decides where playback resumes.
 * Each id maps to a "pos_" key and a "dur_" key. savePosition writes both keys together and
 * clearPosition removes both together.
 */
package com.belbenix.playchannels.data.playback

import android.content.Context
import android.content.SharedPreferences

/**
 * Armazena localmente a posição de reprodução de filmes e episódios.
 * Identificadores: "movie_{stream_id}" ou "episode_{id}".
 */
class PlaybackPositionRepository(context: Context) {

    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getResumePositionMs(contentId: String): Long {
        if (contentId.isBlank()) return 0L
        val position = prefs.getLong(positionKey(contentId), 0L)
        val duration = prefs.getLong(durationKey(contentId), 0L)
        // Missing keys, a zero duration or a zero position all mean start from the beginning. For
        // example, with a duration of 6,000,000 ms, a position of 5,700,000 (exactly 95%) gives 0,
        // while 5,600,000 is resumed.
        if (duration <= 0L || position <= 0L) return 0L
        // Considera "terminou" se passou de 95%
        return if (position >= duration * 0.95) 0L else position
    }

    fun savePosition(contentId: String, positionMs: Long, durationMs: Long) {
        // Non-positive durations are dropped, so saved pairs always have a usable duration;
        // negative positions are clamped to 0.
        if (contentId.isBlank() || durationMs <= 0L) return
        prefs.edit()
            .putLong(positionKey(contentId), positionMs.coerceAtLeast(0L))
            .putLong(durationKey(contentId), durationMs)
            .apply()
    }

    fun clearPosition(contentId: String) {
        if (contentId.isBlank()) return
        prefs.edit()
            .remove(positionKey(contentId))
            .remove(durationKey(contentId))
            .apply()
    }

    private fun positionKey(contentId: String) = "pos_$contentId"

    private fun durationKey(contentId: String) = "dur_$contentId"

    companion object {
        private const val PREFS_NAME = "playback_positions"

        fun movieContentId(streamId: Int) = "movie_$streamId"

        fun episodeContentId(episodeId: Int) = "episode_$episodeId"
    }
}
