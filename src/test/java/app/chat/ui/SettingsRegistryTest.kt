/*
 * Checks describeSetting, which renders one catalogue entry from findSetting and a settings
 * snapshot as a JSON object. It also checks the per-setting input checks checkRange,
 * validateString and toNumber. The snapshot is read from AppSettingsStore.updates after changes
 * made through the store.
 */
package app.chat.ui

import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The agents' settings catalogue over the settings store: descriptions, secrets and the value checks. */
@RunWith(RobolectricTestRunner::class)
class SettingsRegistryTest {
    @Test
    fun settingsAreDescribedFromTheStoreAndNewValuesChecked() {
        val store = AppSettingsStore(PreferenceStore(ApplicationProvider.getApplicationContext()))
        // The favourites are toggled openai first. The value below comes back with
        // anthropic/sonnet first, with each entry keyed provider/model.
        store.toggleFavoriteModel("openai", "gpt")
        store.toggleFavoriteModel("anthropic", "sonnet")
        val state = store.updates.value

        val favorites = describeSetting(findSetting("favoriteModelKeys"), state)
        assertEquals("array", favorites.getString("type"))
        assertEquals(listOf("anthropic/sonnet", "openai/gpt"), List(2) { favorites.getJSONArray("value").getString(it) })
        // The default for the favourites is an empty array.
        assertEquals(0, favorites.getJSONArray("default").length())

        val font = describeSetting(findSetting("uiFontSize"), state)
        // For uiFontSize the description carries the lower bound 12 and the default 16.
        assertEquals(12.0, font.getDouble("min"), 0.0)
        assertEquals(16, font.getInt("default"))
        // A secret reports only whether it is set; a protected setting is not writable.
        val key = describeSetting(findSetting("ttsOpenAiApiKey"), state.copy(ttsOpenAiApiKey = "sk-1"))
        // isSet is true while value is JSON null. The description reports that the key exists
        // without giving its text.
        assertEquals(true, key.getBoolean("isSet"))
        assertEquals(JSONObject.NULL, key.get("value"))
        assertFalse(describeSetting(findSetting("autoAcceptPermissions"), state).getBoolean("writable"))

        // 11.5 is below the minimum and fails with a message naming the setting and its range. The
        // next check accepts 22.0, the upper bound itself, so the range includes its ends.
        assertEquals("uiFontSize must be between 12 and 22", assertThrows(IllegalArgumentException::class.java) { findSetting("uiFontSize").checkRange(11.5) }.message)
        findSetting("uiFontSize").checkRange(22.0)
        // A model id with nothing after the slash is refused.
        assertThrows(IllegalArgumentException::class.java) { findSetting("selectedModel").validateString("anthropic/") }
        findSetting("selectedModel").validateString("anthropic/sonnet")
        // Surrounding spaces are trimmed before the number is parsed.
        assertEquals(14.0, findSetting("uiFontSize").toNumber(" 14 "), 0.0)
        // An unknown key throws instead of returning null.
        assertThrows(IllegalArgumentException::class.java) { findSetting("nope") }
    }
}
