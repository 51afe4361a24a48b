/*
 * Command lines that run a program inside the local runtime's Alpine rootfs through proot: the
 * rootfs as /, the device's /dev, /proc and /sys, and the runtime's workspace folder as
 * /workspace. The caller appends -w <dir> and the program with its arguments.
 */
package app.shared

import app.runtime2.ProotContext
import java.io.File

object ProcessFactory {
    fun prootArgs(commandSuite: ProotContext, rootfs: File, workspace: File): List<String> = listOf(
        commandSuite.prootExecutable.absolutePath,
        "--kill-on-exit",
        "--link2symlink",
        "-0",
        "-r", rootfs.absolutePath,
        "-b", "/dev",
        "-b", "/proc",
        "-b", "/sys",
        "-b", "${workspace.absolutePath}:/workspace",
    )

    fun commandPrefix(commandSuite: ProotContext, rootfs: File, workspace: File): List<String> =
        prootArgs(commandSuite, rootfs, workspace)

    fun shellCommand(commandSuite: ProotContext, rootfs: File, workspace: File): List<String> =
        prootArgs(commandSuite, rootfs, workspace)

    fun createCommand(commandSuite: ProotContext, rootfs: File, workspace: File): List<String> =
        prootArgs(commandSuite, rootfs, workspace)
}
