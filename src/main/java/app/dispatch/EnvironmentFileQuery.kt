package app.dispatch

import java.io.File

/**
 * Lists files of the Linux environments under [runtimeDir]. Kind 2 gives the home directories,
 * /root of the main rootfs and of the Antigravity rootfs, where the agents keep their config.
 */
internal class EnvironmentFileQuery(private val runtimeDir: File, private val kind: Int) : () -> List<File> {
    override fun invoke(): List<File> = when (kind) {
        2 -> listOf("rootfs", "antigravity-rootfs").map { File(runtimeDir, "environment/$it/root") }
        else -> throw IllegalArgumentException("unknown kind $kind")
    }
}
