package app.runtime2

/** McpConfigManager's supertype: the RuntimeListener that the providers and OpenCodeAction take it as. */
typealias McpServerRegistry = RuntimeListener
