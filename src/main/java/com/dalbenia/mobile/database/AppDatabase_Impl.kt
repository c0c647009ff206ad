/*
 * Implements AppDatabase for Room around the single sync_metadata table: it creates, validates and
 * drops that table, sets up invalidation tracking and lazily serves the SyncMetadataDao. Room
 * obtains the open delegate from createOpenDelegate; its createAllTables runs on a new database,
 * onValidateSchema compares the live table with the expected layout, and onOpen starts the tracker
 * built by createInvalidationTracker. The table name appears in createAllTables, dropAllTables,
 * the tracker and clearAllTables, so adding a table means updating each of them.
 */
package com.dalbenia.mobile.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.dalbenia.mobile.database.dao.SyncMetadataDao
import com.dalbenia.mobile.database.dao.SyncMetadataDao_Impl
import kotlin.reflect.KClass

@Suppress(
    "CUSTOM_WARNING",
    "EXPECT_EXTERNAL_DECLARATION",
    "NO_ACTUAL_FOR_EXPECT",
    "UNUSED_PARAMETER",
    "UNCHECKED_CAST",
    "KotlinRedundantDiagnosticSuppress",
)
internal class AppDatabase_Impl : AppDatabase() {
    /**
     * The DAO is created on the first syncMetadataDao call and reused afterwards; Kotlin's default
     * lazy is synchronized, so concurrent first calls still build one instance.
     */
    private val _syncMetadataDao: Lazy<SyncMetadataDao> = lazy { SyncMetadataDao_Impl(this) }

    protected override fun createOpenDelegate(): RoomOpenDelegate =
        object : RoomOpenDelegate(
            1,
            "9baa82416f6149dbb4087a49732d8013",
            "ae7cbd77da1b19ad7f2ad6e3fca4c397",
        ) {
            override fun createAllTables(connection: SQLiteConnection) {
                // resourceKey is the primary key, so there is one row per resource; etag is the
                // only nullable column, and IF NOT EXISTS makes a repeated run harmless.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `sync_metadata` (`resourceKey` TEXT NOT NULL, `lastSyncedAtEpochMs` INTEGER NOT NULL, `etag` TEXT, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`resourceKey`))",
                )
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
                )
                // INSERT OR REPLACE keeps one fixed row holding the identity hash, overwriting any
                // earlier value.
                connection.execSQL(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9baa82416f6149dbb4087a49732d8013')",
                )
            }

            // Only sync_metadata is dropped; room_master_table is left in place.
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `sync_metadata`")
            }

            // Runs on every open so the tracker starts on this connection before any query.
            override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            override fun onCreate(connection: SQLiteConnection) {}

            // Drops any FTS sync triggers before migration steps run.
            override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            override fun onPostMigrate(connection: SQLiteConnection) {}

            // In each TableInfo.Column the boolean is NOT NULL and the integer is the primary-key
            // position, so resourceKey, at 1, is the sole key column; columns are keyed by name,
            // so the order of the put calls does not matter.
            override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                val _columnsSyncMetadata: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsSyncMetadata.put("resourceKey", TableInfo.Column("resourceKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSyncMetadata.put("lastSyncedAtEpochMs", TableInfo.Column("lastSyncedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSyncMetadata.put("etag", TableInfo.Column("etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSyncMetadata.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // The expected layout has no foreign keys and no indices.
                val _foreignKeysSyncMetadata: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesSyncMetadata: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoSyncMetadata: TableInfo = TableInfo("sync_metadata", _columnsSyncMetadata, _foreignKeysSyncMetadata, _indicesSyncMetadata)
                val _existingSyncMetadata: TableInfo = TableInfo.read(connection, "sync_metadata")
                // On mismatch Room gets a failure whose message lists the expected layout and the
                // one found, and the database is not opened.
                if (!_infoSyncMetadata.equals(_existingSyncMetadata)) {
                    return ValidationResult(
                        false,
                        "sync_metadata(com.dalbenia.mobile.database.entity.SyncMetadataEntity).\n" +
                            " Expected:\n" +
                            _infoSyncMetadata +
                            "\n" +
                            " Found:\n" +
                            _existingSyncMetadata,
                    )
                }
                return ValidationResult(true, null)
            }
        }

    /**
     * There are no FTS shadow tables and no views, so both maps stay empty and sync_metadata is
     * the only observed table.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        return InvalidationTracker(
            this,
            _shadowTablesMap,
            _viewTables,
            "sync_metadata",
        )
    }

    /**
     * The false argument tells performClear there are no foreign keys to handle while it deletes
     * the rows of sync_metadata.
     */
    public override fun clearAllTables() {
        super.performClear(false, "sync_metadata")
    }

    /**
     * Maps the DAO to the converter classes it reports needing, so Room can check that the builder
     * supplies each one.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(SyncMetadataDao::class, SyncMetadataDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs or auto-migrations exist, so a version change relies on the
     * builder's destructive fallback.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Every call returns the same lazily created DAO instance.
     */
    public override fun syncMetadataDao(): SyncMetadataDao = _syncMetadataDao.value
}
