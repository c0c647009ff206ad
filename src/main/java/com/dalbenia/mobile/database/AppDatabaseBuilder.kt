@file:JvmName("AppDatabaseKt")

package com.dalbenia.mobile.database

import androidx.room.RoomDatabase
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import kotlinx.coroutines.Dispatchers

/** Fábrica do Room — `BundledSQLiteDriver` com SQLite compilado; coroutines em Default. */
fun buildDatabase(
    builder: RoomDatabase.Builder<AppDatabase>,
): AppDatabase =
    builder
        .setDriver(BundledSQLiteDriver())
        .setQueryCoroutineContext(Dispatchers.Default)
        .fallbackToDestructiveMigration(dropAllTables = false)
        .build()
