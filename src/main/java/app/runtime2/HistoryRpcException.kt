package app.runtime2

/** A JSON-RPC error response of the Codex app-server: its numeric code (-32601 = method not found) and message. */
class HistoryRpcException(val code: Long, val errorMessage: String) : Exception(errorMessage)
