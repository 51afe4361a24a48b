package app.runtime2

/** What McpConfigManager is to the code that holds it: the RuntimeListener that ProviderRegistry and OpenCodeAction take. */
typealias McpServerRegistry = RuntimeListener
