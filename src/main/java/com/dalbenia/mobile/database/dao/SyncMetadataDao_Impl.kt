package com.dalbenia.mobile.database.dao

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

/**
 * What Room's compiler makes of [SyncMetadataDao] (the tree ships AppDatabase_Impl, not this one):
 * a DAO without queries holds only its database.
 */
internal class SyncMetadataDao_Impl(
    @Suppress("unused") private val __db: RoomDatabase,
) : SyncMetadataDao {
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
