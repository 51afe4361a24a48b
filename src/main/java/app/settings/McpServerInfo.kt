package app.settings

import com.dalvaro.andcode.core.api.McpServer

/** An MCP server as the settings state lists it: the session's own McpServer. */
typealias McpServerInfo = McpServer
