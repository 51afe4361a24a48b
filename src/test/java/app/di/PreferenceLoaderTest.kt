/*
 * Tests the preference readers built by PreferenceLoader over a PreferenceStore, writing raw
 * values straight into its SharedPreferences. put() stores either a string or a string set and
 * commits synchronously, so the next read sees the value. Each reader is built from the store and
 * a number, and is invoked directly.
 */
package app.di

import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import app.runtime2.CustomProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The provider settings the Koin module's readers hand on: stored JSON decoded, ids normalised, bad data gives nothing. */
@RunWith(RobolectricTestRunner::class)
class PreferenceLoaderTest {
    private val store = PreferenceStore(ApplicationProvider.getApplicationContext())

    private fun put(key: String, value: Any) = store.sharedPreferences.edit().apply {
        @Suppress("UNCHECKED_CAST")
        if (value is String) putString(key, value) else putStringSet(key, value as Set<String>)
    }.commit()

    @Test
    fun customProvidersDecodeAndMalformedDataGivesNone() {
        put("custom_providers", """[{"id":"lm","name":"LM Studio","baseUrl":"http://localhost:1234/v1","models":["qwen"]}]""")
        assertEquals(listOf(CustomProvider("lm", "LM Studio", "http://localhost:1234/v1", listOf("qwen"))), PreferenceLoader(store, 6)())
        put("custom_providers", """[{"id":"lm","name":"LM Studio"}]""")
        // An entry missing fields turns the whole setting into an empty list, not a partial one.
        assertEquals(emptyList<CustomProvider>(), PreferenceLoader(store, 6)())
    }

    @Test
    fun syncedIdsAreTrimmedAndBlankOnesDropped() {
        put("synced_custom_provider_ids", setOf(" a ", "", "a", "b"))
        // " a " is trimmed to "a" and merges with the existing "a"; the empty id is dropped.
        assertEquals(setOf("a", "b"), PreferenceLoader(store, 7)())
        put("synced_custom_provider_model_ids", """{" lm ":[" qwen ",""],"  ":["x"]}""")
        // Keys and values are trimmed. The blank key "  " is dropped along with its values, and so
        // is the empty value.
        assertEquals(mapOf("lm" to setOf("qwen")), PreferenceLoader(store, 8)())
    }

    @Test
    fun managedKeyIdsFallBackToTheStoredKeysOnlyWhenUnset() {
        put("provider_api_keys", """{"openai":"sk-1"}""")
        // With no managed set stored, the key ids come from the names in the stored key map.
        assertEquals(setOf("openai"), PreferenceLoader(store, 10)())
        put("managed_provider_api_key_ids", emptySet<String>())
        // Once a managed set is stored, even an empty one, it takes precedence over the key map.
        assertEquals(emptySet<String>(), PreferenceLoader(store, 10)())
    }
}
