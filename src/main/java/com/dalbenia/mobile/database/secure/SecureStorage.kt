package com.dalbenia.mobile.database.secure

/**
 * Small key/value store for secrets (the session's tokens), kept out of backups.
 */
interface SecureStorage {
    fun get(key: String): String?
    fun put(key: String, value: String)
    fun remove(key: String)
    fun contains(key: String): Boolean
}
