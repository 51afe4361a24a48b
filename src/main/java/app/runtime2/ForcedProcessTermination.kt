/*
 * After one minute, if the process is still alive, flags it as killed, kills its process tree and
 * then forcibly destroys it.
 */
package app.runtime2

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

private class ForcedProcessTermination(
    private val process: Process,
    private val killedFlag: Ref.BooleanRef,
) {
    suspend fun run() {
        delay(60_000)
        if (process.isAlive) {
            killedFlag.element = true
            runCatching { ProcessTreeUtil.killProcessTree(process) }
            process.destroyForcibly()
        }
    }
}
