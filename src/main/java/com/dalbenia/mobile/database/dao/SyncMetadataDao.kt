package com.dalbenia.mobile.database.dao

import androidx.room.Dao

/**
 * Access to `sync_metadata`. No job reads or writes the table yet, so it declares no query.
 */
@Dao
interface SyncMetadataDao
