/*
 * How proot runs in the local runtime under baseDir: the launcher and its variables from
 * ProotEnvironmentBuilder, with the device's and the given host paths bound in.
 */
package app.runtime2

import android.content.Context
import java.io.File

internal class ProcessFactory(private val context: Context, private val baseDir: File, private val bindPaths: List<String>) {
    fun buildProotEnvironment(): ProotLaunch {
        val environment = LinuxEnvironment(context, baseDir, AdbConnector.json, "", bindPaths)
        return ProotLaunch(environment, ProotEnvironmentBuilder(context, baseDir, "").build())
    }
}

/** A proot launcher ([context]) with the binds of [environment]. */
internal class ProotLaunch(private val environment: LinuxEnvironment, val context: ProotContext) {
    fun command(rootfs: File, script: String): List<String> = environment.prootCommand(rootfs, context, script)
}

/** The Codex CLI's commands in the rootfs's usr/local/bin. */
internal val CODEX_COMMANDS = listOf("codex")

/** Deletes [directory] with everything in it; true when it is gone afterwards. */
internal fun deleteDirectory(directory: File): Boolean = directory.deleteRecursively() || !directory.exists()
