/*
 * Groups a running process, its JSON-RPC client, the given scope and a lock.
 */
package app.runtime2

import kotlinx.coroutines.Job
import kotlinx.coroutines.CompletableJob
import m.q_2

internal class ProcessSession(
    val process: Process,
    val client: JsonRpcClient,
    scope: CompletableJob,
) {
    val scope: e0_2 = scope

    val lock = q_2(18)
}
