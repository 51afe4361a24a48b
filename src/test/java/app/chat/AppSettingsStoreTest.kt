/*
 * Seeds raw preferences, builds a store, calls its setters, then builds a second store on the same
 * preferences and checks what it reads back. A pitch of 3.0 reloads as 2.0, and forgetting s1
 * leaves only s2.
 */
package app.chat

import androidx.test.core.app.ApplicationProvider
import app.chat.ui.AppSettingsStore
import app.prefs.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings store: setters persist (clamped) values that a new store loads again. */
@RunWith(RobolectricTestRunner::class)
class AppSettingsStoreTest {
    private val prefs = PreferenceStore(ApplicationProvider.getApplicationContext())

    @Test
    fun settingsSurviveAReloadClampedAndWithRestoredSessions() {
        // Entries read as number:id, so "3:s1" gives s1 → 3. The entry whose number does not parse
        // is dropped.
        prefs.prefs.edit().putStringSet("restored_sessions", setOf("3:s1", "7:s2", "x:bad")).apply()
        val store = AppSettingsStore(prefs)
        assertEquals(mapOf("s1" to 3L, "s2" to 7L), store.updates.value.sessions)
        store.setTtsPitch(3.0f)
        store.toggleFavoriteModel("anthropic", "sonnet")
        store.selectRecentModel("openai", "gpt")
        store.forgetRestoredSessions(listOf("s1"))

        // A fresh store shows that the values were written to the preferences, not only held in
        // memory.
        val reloaded = AppSettingsStore(prefs).updates.value
        assertEquals(2.0f, reloaded.ttsPitch)
        assertEquals(setOf("anthropic/sonnet"), reloaded.favoriteModels)
        assertEquals("openai", reloaded.preferredProviderId)
        assertEquals(listOf("openai/gpt"), reloaded.recentModels)
        assertEquals(mapOf("s2" to 7L), reloaded.sessions)
    }
}
