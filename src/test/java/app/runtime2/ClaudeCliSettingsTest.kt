package app.runtime2

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/** The Claude Code CLI in the guest rootfs: install and version, and the model catalog cache. */
@RunWith(RobolectricTestRunner::class)
class ClaudeCliSettingsTest {
    @get:Rule val folder = TemporaryFolder()

    private val fetches = AtomicInteger()
    private var models: List<ClaudeModelInfo>? = listOf(ClaudeModelInfo("claude-x-1", "X 1"))

    private fun settings(proot: File) = AppSettings(
        LinuxEnvironment(ApplicationProvider.getApplicationContext(), folder.root, Json, "1.0", emptyList()),
        { ProotContext(proot, emptyMap()) },
        CoroutineScope(Dispatchers.Unconfined),
        { fetches.incrementAndGet(); models ?: error("offline") },
    )

    @Test
    fun installsTheCliOnceAndReadsItsVersionFromTheApkDatabase() {
        val rootfs = folder.newFolder("environment", "rootfs")
        // A stand-in proot that records the package apk would add, as the apk database does.
        val proot = File(folder.root, "proot").apply {
            writeText("#!/bin/sh\nmkdir -p '${rootfs.path}/lib/apk/db'\necho x >> '${folder.root}/runs'\nprintf 'P:musl\\nV:1.2-r0\\n\\nP:claude-code\\nV:2.1.0-r3\\n' > '${rootfs.path}/lib/apk/db/installed'\n")
            setExecutable(true)
        }
        val settings = settings(proot)
        assertNull(settings.version())

        settings.install(InstallRequest())
        settings.install(InstallRequest())
        assertEquals("2.1.0", settings.version())
        assertEquals(1, File(folder.root, "runs").readLines().size)

        settings.install(InstallRequest(reinstall = true))
        assertEquals(2, File(folder.root, "runs").readLines().size)
    }

    @Test
    fun modelCatalogIsCachedAndAFailedFetchIsNotRetriedAtOnce() {
        val settings = settings(File("/nonexistent"))
        settings.claudeModelCatalog.requireLoaded(false)
        assertEquals(listOf("claude-x-1"), settings.claudeModelCatalog.remoteChoices.value.map { it.value })
        assertTrue(File(folder.root, "claude-models.json").isFile)

        // A second settings object reads the fresh cache instead of fetching again.
        val reloaded = settings(File("/nonexistent"))
        reloaded.claudeModelCatalog.requireLoaded(false)
        assertEquals(1, fetches.get())
        assertEquals("X 1", reloaded.claudeModelCatalog.remoteChoices.value.single().displayName)

        // Forced while offline: the fetch fails, the cached list stays, and an unforced call backs off.
        models = null
        reloaded.claudeModelCatalog.requireLoaded(true)
        reloaded.claudeModelCatalog.requireLoaded(true)
        assertEquals(3, fetches.get())
        File(folder.root, "claude-models.json").delete()
        settings(File("/nonexistent")).let { fresh ->
            fresh.claudeModelCatalog.requireLoaded(false)
            fresh.claudeModelCatalog.requireLoaded(false)
        }
        assertEquals(4, fetches.get())
        assertEquals(1, reloaded.claudeModelCatalog.remoteChoices.value.size)
    }
}
