/*
 * Room DAO that reads and writes a single home cache row per account key.
 */
package com.belbenix.playchannels.data.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HomeCacheDao {
    /**
     * accountKey is the primary key, so at most one row matches, and the call returns null when
     * none does.
     */
    @Query("SELECT * FROM home_cache WHERE accountKey = :accountKey LIMIT 1")
    suspend fun getByAccount(accountKey: String): HomeCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: HomeCacheEntity)
}
