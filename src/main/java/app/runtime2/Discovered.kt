/*
 * Connection status recording a discovered service name and its port.
 */
package app.runtime2

data class Discovered(override val port: Int, val serviceName: String) : ConnectionStatus, PortInfo
