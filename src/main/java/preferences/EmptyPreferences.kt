/*
 * The preferences handed out when an encrypted preference file can't be opened: every read gives
 * its default and every write is dropped, so the settings of that file are not saved.
 */
package preferences

import android.content.SharedPreferences

/**
 * No value is ever stored, so every instance gives the same answers and no state is shared between
 * reads and writes.
 */
class EmptyPreferences : SharedPreferences {
    override fun getAll(): Map<String, *> = emptyMap<String, Any?>()
    override fun getString(key: String?, defValue: String?): String? = defValue
    override fun getStringSet(key: String?, defValues: Set<String>?): Set<String>? = defValues
    override fun getInt(key: String?, defValue: Int): Int = defValue
    override fun getLong(key: String?, defValue: Long): Long = defValue
    override fun getFloat(key: String?, defValue: Float): Float = defValue
    override fun getBoolean(key: String?, defValue: Boolean): Boolean = defValue
    /**
     * This is false for every key, so a caller that checks contains before reading takes its
     * not-set path.
     */
    override fun contains(key: String?): Boolean = false
    override fun edit(): SharedPreferences.Editor = Editor()
    /**
     * Listeners are not kept, because no write ever lands and there is never a change to report.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) = Unit
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) = Unit

    /**
     * Each edit() call gets a fresh Editor. Every put, remove and clear returns it so chained
     * calls still work, but none of them reaches the reads above.
     */
    private class Editor : SharedPreferences.Editor {
        override fun putString(key: String?, value: String?) = this
        override fun putStringSet(key: String?, values: Set<String>?) = this
        override fun putInt(key: String?, value: Int) = this
        override fun putLong(key: String?, value: Long) = this
        override fun putFloat(key: String?, value: Float) = this
        override fun putBoolean(key: String?, value: Boolean) = this
        override fun remove(key: String?) = this
        override fun clear() = this
        /**
         * Returning false tells a caller that checks commit that the write was not saved, while
         * apply has no result to report.
         */
        override fun commit(): Boolean = false
        override fun apply() = Unit
    }
}
