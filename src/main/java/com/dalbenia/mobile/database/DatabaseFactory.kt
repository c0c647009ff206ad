package com.dalbenia.mobile.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Android side of the database: a Room builder for the file `dalbenia.db` in the app's database
 * directory. [buildDatabase] finishes it.
 */
class DatabaseFactory(private val context: Context) {
    fun create(): RoomDatabase.Builder<AppDatabase> {
        val dbFile = context.getDatabasePath(DATABASE_NAME)
        return Room.databaseBuilder<AppDatabase>(
            context = context.applicationContext,
            name = dbFile.absolutePath,
            factory = { AppDatabaseConstructor.initialize() },
        )
    }

    private companion object {
        const val DATABASE_NAME = "dalbenia.db"
    }
}
