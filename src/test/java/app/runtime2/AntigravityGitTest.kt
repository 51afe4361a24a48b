/*
 * Checks the provider's git views of a workspace: each test makes a git repository, or a plain
 * folder, under a temporary folder. It then builds a provider whose runtime's proot file is a
 * shell script, so the commands the provider hands to proot run with /bin/sh inside that folder.
 * The branch comes from vcsInfo and each changed file from vcsDiff, both called with the path the
 * agent sees under /workspace.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Antigravity workspace's git views: branch (GitBranchJob) and diff (GitRevisionJob), run through the store's proot. */
@RunWith(RobolectricTestRunner::class)
class AntigravityGitTest {
    /**
     * TemporaryFolder gives each test a fresh root, and the repository, the proot script, the
     * rootfs and the agy folder all live under it.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * Passes a fixed user name and email so commits work without any global git config; stderr is
     * merged into stdout, and that output is the assertion's message when the exit code is not 0.
     */
    private fun git(dir: File, vararg args: String) {
        val p = ProcessBuilder(listOf("git", "-c", "user.name=t", "-c", "user.email=t@t") + args).directory(dir).redirectErrorStream(true).start()
        assertEquals(p.inputStream.bufferedReader().readText(), 0, p.waitFor())
    }

    /** A provider whose proot stand-in runs the script in [repo] (the workspace the agent sees as /workspace). */
    private fun provider(repo: File): AntigravityProvider {
        // The script drops every argument up to /usr/bin/sh and that one too, changes to $REPO,
        // and runs what is left with /bin/sh, so the provider's script runs in the test
        // repository.
        val proot = File(folder.root, "proot").apply {
            writeText("#!/bin/sh\nwhile [ \"\$1\" != /usr/bin/sh ]; do shift; done\nshift\ncd \"\$REPO\" && exec /bin/sh \"\$@\"\n")
            setExecutable(true)
        }
        // REPO is the folder the script changes to; GIT_CEILING_DIRECTORIES stops git's search for
        // a repository at the temporary root, so the plain folder cannot be found inside an
        // enclosing one.
        val runtime = InstalledRuntime(LocalRuntimeMetadata("1", 0), ProotContext(proot, mapOf("REPO" to repo.absolutePath, "GIT_CEILING_DIRECTORIES" to folder.root.absolutePath)), folder.newFolder("rootfs"), null, null)
        return AntigravityProvider(AntigravityManager(folder.newFolder("agy"), { runtime }, { "" }))
    }

    @Test
    fun branchAndDiffOfTheWorkspace() = runBlocking {
        val repo = folder.newFolder("repo")
        // Naming the branch main keeps the asserted branch name independent of git's default.
        git(repo, "init", "-q", "-b", "main")
        File(repo, "a.txt").writeText("one\ntwo\n")
        git(repo, "add", ".")
        git(repo, "commit", "-q", "-m", "first")
        // Worked: "one\ntwo\n" becoming "one\nthree\nfour\n" keeps "one", drops "two" and adds
        // "three" and "four", which gives the 2 additions and 1 deletion asserted below.
        File(repo, "a.txt").writeText("one\nthree\nfour\n")
        val provider = provider(repo)

        assertEquals("main", provider.vcsInfo("/workspace").branch)
        val change = provider.vcsDiff("/workspace", "git", 0).single()
        assertEquals("a.txt" to (2 to 1), change.path to (change.additions to change.deletions))
        assertTrue(change.patch!!, change.patch!!.startsWith("diff --git a/a.txt b/a.txt"))
    }

    @Test
    fun aFolderOutsideGitIsReported() {
        val provider = provider(folder.newFolder("plain"))
        // Outside git the two calls differ: vcsInfo throws IllegalStateException naming the path,
        // while vcsDiff returns an empty list.
        val error = assertThrows(IllegalStateException::class.java) { runBlocking { provider.vcsInfo("/workspace/plain") } }
        assertEquals("/workspace/plain is not a git repository", error.message)
        assertEquals(emptyList<Any>(), runBlocking { provider.vcsDiff("/workspace/plain", "git", null) })
    }
}
