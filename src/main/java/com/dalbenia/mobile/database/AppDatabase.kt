/*
 * Declares the Room database at schema version 1 with SyncMetadataEntity as its only entity;
 * AppDatabaseConstructor supplies the concrete AppDatabase_Impl that serves the DAO.
 */
package com.dalbenia.mobile.database

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import com.dalbenia.mobile.database.dao.SyncMetadataDao
import com.dalbenia.mobile.database.entity.SyncMetadataEntity

@Database(
    entities = [
        SyncMetadataEntity::class,
    ],
    version = 1,
    exportSchema = true,
)
@ConstructedBy(AppDatabaseConstructor::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun syncMetadataDao(): SyncMetadataDao
}
