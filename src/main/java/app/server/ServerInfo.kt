/*
 * A server seen listening in the terminal, by its local port.
 */
package app.server

data class ServerInfo(val port: Int)
