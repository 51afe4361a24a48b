/*
 * Writes a provider catalog with one connected and one unconnected provider to a CatalogCache in a
 * temp folder, and reads it back by runtime key. It checks the file name, the trimmed providers,
 * when a stored entry counts as stale, and that a malformed file reads as null.
 */
package app.session

import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class CatalogCacheTest {
    @get:Rule val dir = TemporaryFolder()

    private val json = Json { ignoreUnknownKeys = true }
    private fun model(id: String) = OpenCodeModel(id)
    private val catalog = ProviderCatalog(
        all = listOf(
            OpenCodeProvider("opencode", "OpenCode", mapOf("a" to model("a"))),
            OpenCodeProvider("other", "Other", mapOf("b" to model("b"))),
        ),
        connected = listOf("opencode"),
    )

    @Test
    fun storedCatalogIsReadBackPerRuntimeAndVersion() {
        // Before any write, every catalog counts as stale.
        val cache = CatalogCache(dir.root, json, 1)
        assertTrue(cache.isStale("runtime:1", "1.0", catalog))
        cache.write("runtime:1", "1.0", catalog)

        // The colon in runtime:1 becomes an underscore in the file name.
        assertTrue(cache.fileFor("runtime:1").name == "providers-runtime_1.json")
        val stored = cache.read("runtime:1")!!
        assertEquals("1.0", stored.version)
        // Unconnected providers are kept by id and name only.
        assertEquals(emptyMap<String, OpenCodeModel>(), stored.catalog.all.single { it.id == "other" }.models)
        assertFalse(cache.isStale("runtime:1", "1.0", catalog))
        // A different version, or a changed connected list, makes the stored entry stale; the same
        // version and catalog do not.
        assertTrue(cache.isStale("runtime:1", "1.1", catalog))
        assertTrue(cache.isStale("runtime:1", "1.0", catalog.copy(connected = listOf("opencode", "other"))))
    }

    @Test
    fun unreadableFileGivesNothing() {
        val cache = CatalogCache(dir.root, json, 1)
        // Malformed JSON reads back as null instead of throwing.
        cache.fileFor("r").writeText("{not json")
        assertNull(cache.read("r"))
    }
}
