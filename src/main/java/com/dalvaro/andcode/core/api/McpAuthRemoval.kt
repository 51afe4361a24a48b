/*
 * What an MCP logout reports (app.runtime2.McpLogoutRunner): whether the CLI's MCP logout ran.
 */
package com.dalvaro.andcode.core.api

data class McpAuthRemoval(val removed: Boolean)
