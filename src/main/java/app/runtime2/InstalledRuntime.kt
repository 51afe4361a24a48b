/*
 * Groups runtime metadata, a command context, the root filesystem and two nullable file entries.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File

data class InstalledRuntime(val metadata: LocalRuntimeMetadata, val commandSuite: ProotContext, val rootfs: File, val openCode: File?, val antigravityRootfs: File?)

/** The name the proot command builders use for an installed runtime (its rootfs and command suite). */
typealias RuntimeConfig = InstalledRuntime
