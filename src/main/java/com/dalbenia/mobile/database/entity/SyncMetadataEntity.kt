package com.dalbenia.mobile.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When a synced resource was last fetched, its ETag and its sync status (table `sync_metadata`).
 */
@Entity(tableName = "sync_metadata")
data class SyncMetadataEntity(
    @PrimaryKey val resourceKey: String,
    val lastSyncedAtEpochMs: Long,
    val etag: String?,
    val syncStatus: String,
)
