package com.dalvaro.andcode

import android.content.Context
import android.os.Build
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * The device's part of putting proot in place: the application's native library folder, where the app's
 * ProotEnvironmentBuilder looks for libproot.so, is stubs/proot (its libproot.so runs Debian's proot).
 */
fun useProotStandIn(context: Context) {
    context.applicationInfo.nativeLibraryDir = File("stubs/proot").absolutePath
}

/** The device's ABI is this machine's (arm64-v8a or x86_64), as a phone's is that of the programs it runs. */
fun useThisMachinesAbi() = ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_ABIS", arrayOf(if (System.getProperty("os.arch") == "aarch64") "arm64-v8a" else "x86_64"))

/** Ends what a test started through proot under the app's files (a runtime still serving on its port among them). */
fun endProcessesOf(context: Context) = endProcessTrees { line -> context.filesDir.path in line }

/**
 * Ends what earlier tests left running through proot (their apps' files are in robolectric-* temporary folders): a
 * runtime still serving on its port would answer in place of the one a test installs. One was seen to outlive its
 * test, started again after that test had stopped it.
 */
fun endEarlierTestsProcesses() = endProcessTrees { line -> "proot" in line && "/robolectric-" in line }

/**
 * Ends each process of this test run (this JVM's descendants) whose command line [matches], with every process under
 * it. Another test run on the same machine keeps its own: ending those cut an agent's app-server or a runtime from
 * under that run's test.
 */
private fun endProcessTrees(matches: (String) -> Boolean) {
    ProcessHandle.current().descendants().filter { matches(it.info().commandLine().orElse("")) }.forEach { proot ->
        proot.descendants().forEach { it.destroyForcibly() }
        proot.destroyForcibly()
    }
}

/**
 * Stops [app]'s local runtime, then ends its processes. The stop runs off the main thread while this one runs the
 * main looper, as a phone's would: a runtime job started from the main thread holds the manager's lock until it
 * resumes there, so a stop that blocked the main thread waited on it for good.
 */
fun stopRuntimeOf(app: AndCodeApplication) {
    val stop = CoroutineScope(Dispatchers.IO).async { app.runtimeManager.stop() }
    try {
        val deadline = System.currentTimeMillis() + 60_000
        while (!stop.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        check(stop.isCompleted) { "The local runtime did not stop within 60 s" }
    } finally {
        endProcessesOf(app)
    }
}
