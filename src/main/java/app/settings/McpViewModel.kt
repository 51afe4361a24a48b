package app.settings

/** The settings screens' MCP view model: the one in app.mcp. */
typealias McpViewModel = app.mcp.McpViewModel
