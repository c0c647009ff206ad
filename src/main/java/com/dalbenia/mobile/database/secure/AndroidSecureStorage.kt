package com.dalbenia.mobile.database.secure

import android.content.Context

/**
 * [SecureStorage] in the app's private SharedPreferences, which the backup rules
 * (res/xml/backup_rules.xml, data_extraction_rules.xml) leave out of every backup.
 */
class AndroidSecureStorage(context: Context) : SecureStorage {
    private val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    override fun get(key: String): String? = prefs.getString(key, null)

    override fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    override fun contains(key: String): Boolean = prefs.contains(key)

    private companion object {
        const val FILE_NAME = "dalbenia.secure"
    }
}
