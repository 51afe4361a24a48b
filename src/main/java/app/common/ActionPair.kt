package app.common

/** Two extra actions a row offers (the MCP server row: authenticate, then edit). */
class ActionPair(val first: () -> Unit, val second: () -> Unit)
