/*
 * Names a server by host and port, and derives its http base URL from them.
 */
package app.workspace

data class DiscoveredServer(val name: String, val host: String, val port: Int) {
    val baseUrl: String get() = "http://$host:$port"
}
