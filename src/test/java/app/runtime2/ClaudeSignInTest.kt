package app.runtime2

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The CLI's sign-in: the URL, the code written back, then the account or the failure. */
@RunWith(RobolectricTestRunner::class)
class ClaudeSignInTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * The script runs with HOME at environment/rootfs/root, so the .claude.json it writes lands in
     * the rootfs's root folder.
     */
    private fun signIn(script: String): ClaudeSignIn {
        val home = File(folder.root, "environment/rootfs/root").apply { mkdirs() }
        // A stand-in proot running the login as the CLI does: URL, then the code on stdin.
        val proot = File(folder.root, "proot").apply { writeText("#!/bin/sh\nHOME='${home.path}'\n$script\n"); setExecutable(true) }
        return AppSettings(
            LinuxEnvironment(ApplicationProvider.getApplicationContext(), folder.root, Json, "1.0", emptyList()),
            { ProotContext(proot, emptyMap()) },
            CoroutineScope(Dispatchers.IO),
            { emptyList() },
        ).auth
    }

    @Test
    fun codeFromTheBrowserSignsIn() = runBlocking {
        val auth = signIn(
            // After the code the CLI waits for Enter, which the login presses (watchChunk).
            "echo 'Open https://example.test/oauth?c=1 to sign in'\nread code\n" +
                "printf '\\033[32mLogin successful. Press Enter to continue\\033[0m\\n'\nread enter\n" +
                "echo \"{\\\"oauthAccount\\\":{\\\"emailAddress\\\":\\\"\$code@example.test\\\"}}\" > \$HOME/.claude.json",
        )
        // restartCommand returns only when the login ends, so it runs in async while the test
        // reads its URL and writes the code.
        val login = async { auth.restartCommand(auth.generation) }
        // The status reaches AwaitingBrowserState once the CLI's "Open … to sign in" line is read;
        // its url is the link alone, without the words around it.
        val awaiting = withTimeout(10_000) { auth.status.first { it is AwaitingBrowserState } } as AwaitingBrowserState
        assertEquals("https://example.test/oauth?c=1", awaiting.url)
        // The state moves to VerifyingState under auth.lock before the code is written to the
        // running process's stdin.
        synchronized(auth.lock) { auth.state.value = VerifyingState("") }
        auth.process!!.outputStream.apply { write("me\n".toByteArray()); flush() }
        withTimeout(10_000) { login.await() }
        // The account is read after the script writes .claude.json, so SignedIn holds the email
        // built from the code.
        assertEquals(SignedIn("me@example.test"), auth.status.value)
    }

    @Test
    fun aLoginThatEndsWithoutAnAccountFails() = runBlocking {
        // The script exits 0 without writing .claude.json: LoginFailed carries signInIncomplete
        // and the CLI's output, "no browser" and its newline.
        val auth = signIn("echo 'no browser'\nexit 0")
        auth.restartCommand(auth.generation)
        assertEquals(LoginFailed(ClaudeCodeAuth.signInIncomplete(), "no browser\n"), auth.status.value)

        // A non-zero exit gives signInExited with that code as the failure's message.
        val exited = signIn("exit 3")
        exited.restartCommand(exited.generation)
        assertEquals(ClaudeCodeAuth.signInExited(3), (exited.status.value as LoginFailed).message)
    }
}
