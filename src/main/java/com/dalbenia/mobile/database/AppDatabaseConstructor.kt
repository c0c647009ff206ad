/*
 * Gives Room its AppDatabase by constructing a new AppDatabase_Impl.
 */
package com.dalbenia.mobile.database

import androidx.room.RoomDatabaseConstructor

object AppDatabaseConstructor : RoomDatabaseConstructor<AppDatabase> {
    override fun initialize(): AppDatabase = AppDatabase_Impl()
}
