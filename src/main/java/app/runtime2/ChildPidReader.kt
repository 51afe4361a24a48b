/*
 * Fixes readDirectChildPids to /proc; callers pass only a parent pid.
 */
package app.runtime2

import java.io.File

internal object ChildPidReader {
    val readChildPids: (Long) -> List<Long> = { parent -> readDirectChildPids(parent, File("/proc")) }
}
