/*
 * The guest Linux rootfs the local agents run in, as the providers see it on disk.
 */
package app.runtime2

import java.io.File

object GuestRootfs {
    /** A rootfs counts as installed once its unpacked tree holds a shell and the env launcher. */
    fun isInstalled(rootfs: File): Boolean =
        File(rootfs, "bin/sh").exists() && File(rootfs, "usr/bin/env").exists()
}
