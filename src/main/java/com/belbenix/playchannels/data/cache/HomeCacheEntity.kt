/*
 * Stores one home_cache row per account, holding the home payload as a JSON string and updatedAt
 * in epoch milliseconds.
 */
package com.belbenix.playchannels.data.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "home_cache")
data class HomeCacheEntity(
    @PrimaryKey @ColumnInfo(name = "accountKey") val accountKey: String,
    @ColumnInfo(name = "payloadJson") val payloadJson: String,
    @ColumnInfo(name = "updatedAt") val updatedAt: Long
)
