package app.dispatch

import java.io.File

/**
 * Lists files of the Linux environments under [runtimeDir]. Kind 2 gives the main rootfs and the
 * Antigravity rootfs, under whose /root the agents keep their config.
 */
internal class EnvironmentFileQuery(private val runtimeDir: File, private val kind: Int) : () -> List<File> {
    override fun invoke(): List<File> = when (kind) {
        2 -> listOf("rootfs", "antigravity-rootfs").map { File(runtimeDir, "environment/$it") }
        else -> throw IllegalArgumentException("unknown kind $kind")
    }
}
