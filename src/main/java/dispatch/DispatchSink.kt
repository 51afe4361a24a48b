/*
 * Where the network discovery of OpenCode servers hands each server it resolved.
 */
package dispatch

import app.workspace.DiscoveredServer

fun interface DispatchSink {
    fun send(server: DiscoveredServer)
}
