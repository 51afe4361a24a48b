package app.runtime2

import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A new Antigravity chat's title from its first prompt (PromptSendJob): agy --print in plan mode. */
@RunWith(RobolectricTestRunner::class)
class AntigravityTitleTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * A provider whose proot stand-in runs the script with /usr/local/bin/agy pointing at an agy
     * stand-in: in plan mode it answers the message's last line, indented after a blank line.
     */
    private fun provider(agyExit: Int): AntigravityProvider {
        val agy = File(folder.root, "agy").apply {
            writeText(
                "#!/bin/sh\ncase \"\$*\" in *'--approval-mode plan --print'*) ;; *) exit 3;; esac\n" +
                    "for a; do last=\$a; done\nprintf '\\n   %s\\n' \"\$(printf '%s\\n' \"\$last\" | tail -n 1)\"\nexit $agyExit\n",
            )
            setExecutable(true)
        }
        val proot = File(folder.root, "proot").apply {
            writeText("#!/bin/sh\nwhile [ \"\$1\" != /usr/bin/sh ]; do shift; done\nexec /bin/sh -c \"\$(printf '%s' \"\$3\" | sed \"s#/usr/local/bin/agy#\$AGY#\")\"\n")
            setExecutable(true)
        }
        val runtime = InstalledRuntime(LocalRuntimeMetadata("1", 0), ProotContext(proot, mapOf("AGY" to agy.absolutePath)), folder.newFolder("rootfs"), null, null)
        return AntigravityProvider(AntigravityManager(folder.newFolder("agy-data"), { runtime }, { "" }))
    }

    @Test
    fun firstPromptNamesTheChat() = runBlocking {
        val provider = provider(0)
        val id = provider.createSession(null, "/workspace").id
        provider.promptSendJob(id, PromptRequest("Please have a look:\nFix the login page"))
        assertEquals("Fix the login page", provider.session(id).title)
    }

    @Test
    fun aFailingAgyLeavesTheTitle() = runBlocking {
        val provider = provider(1)
        val id = provider.createSession("Mine", "/workspace").id
        provider.promptSendJob(id, PromptRequest("Fix the login page"))
        assertEquals("Mine", provider.session(id).title)
    }
}
