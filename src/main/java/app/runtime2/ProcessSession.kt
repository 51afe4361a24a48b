/*
 * Groups a running process, its JSON-RPC client, the given scope and a lock.
 */
package app.runtime2

import kotlinx.coroutines.Job
import kotlinx.coroutines.CompletableJob

internal class ProcessSession(
    val process: Process,
    val client: JsonRpcClient,
    scope: CompletableJob,
) {
    val scope: Job = scope

    val lock = Any()
}
