/*
 * Saves and loads the home payload per account key, converting it to and from JSON with Gson and
 * storing it through the shared database's DAO.
 */
package com.belbenix.playchannels.data.cache

import android.content.Context
import com.google.gson.Gson

class HomeCacheRepository(context: Context) {
    private val dao = AppDatabase.getInstance(context).homeCacheDao()
    private val gson = Gson()

    suspend fun load(accountKey: String): HomeCachePayload? {
        val entity = dao.getByAccount(accountKey) ?: return null
        // JSON that cannot be parsed gives null, the same as a missing row, instead of throwing.
        return runCatching {
            gson.fromJson(entity.payloadJson, HomeCachePayload::class.java)
        }.getOrNull()
    }

    suspend fun save(accountKey: String, payload: HomeCachePayload) {
        // Replaces any existing row for the key and stamps it with the current time.
        dao.upsert(
            HomeCacheEntity(
                accountKey = accountKey,
                payloadJson = gson.toJson(payload),
                updatedAt = System.currentTimeMillis()
            )
        )
    }
}
