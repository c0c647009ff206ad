package com.dalbenia.mobile.database.di

import com.dalbenia.mobile.database.AppDatabase
import com.dalbenia.mobile.database.DatabaseFactory
import com.dalbenia.mobile.database.buildDatabase
import com.dalbenia.mobile.database.preferences.AppPreferences
import org.koin.dsl.module

/**
 * The app's preferences and its Room database. Koin builds each on first use, so the database is
 * only made (and its SQLite driver loaded) when something asks for it.
 */
val databaseModule = module {
    single { AppPreferences(get()) }
    single<AppDatabase> { buildDatabase(get<DatabaseFactory>().create()) }
}
