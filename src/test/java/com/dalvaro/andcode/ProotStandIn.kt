package com.dalvaro.andcode

import android.content.Context
import java.io.File

/**
 * The device's part of putting proot in place: the application's native library folder, where the app's
 * ProotEnvironmentBuilder looks for libproot.so, is stubs/proot (its libproot.so runs Debian's proot).
 */
fun useProotStandIn(context: Context) {
    context.applicationInfo.nativeLibraryDir = File("stubs/proot").absolutePath
}

/** Ends what a test started through proot under the app's files (a runtime still serving on its port among them). */
fun endProcessesOf(context: Context) {
    ProcessHandle.allProcesses().filter { it.info().commandLine().orElse("").contains(context.filesDir.path) }.forEach { proot ->
        proot.descendants().forEach { it.destroyForcibly() }
        proot.destroyForcibly()
    }
}
