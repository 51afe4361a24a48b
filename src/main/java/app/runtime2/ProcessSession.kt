/*
 * Groups a running process, its JSON-RPC client, the given scope and a lock.
 */
package app.runtime2

import Z3.e0_2
import Z3.w0_2
import m.q_2

internal class ProcessSession(
    val process: Process,
    val client: JsonRpcClient,
    scope: w0_2,
) {
    val scope: e0_2 = scope

    val lock = q_2(18)
}
