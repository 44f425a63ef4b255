/*
 * Holds one process-wide Room database whose version-1 schema has only the home cache table, and
 * exposes its DAO.
 */
package com.belbenix.playchannels.data.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [HomeCacheEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun homeCacheDao(): HomeCacheDao

    companion object {
        /**
         * Marked volatile so that a thread reading a non-null instance outside the lock sees the
         * fully built database.
         */
        @Volatile private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // The second null check inside the lock stops two threads that both saw null from
            // building two databases.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "playchannels_cache.db"
                ).build().also { instance = it }
            }
        }
    }
}
