/*
 * An error response of the Codex app-server to a JSON-RPC request: its code (-32601 when the server
 * lacks the method) and its message.
 */
package app.runtime2

class HistoryRpcException(val code: Long, val errorMessage: String) : Exception(errorMessage)
