package app.actions

/** The hosting account under the names its jobs use. */
typealias AccountService = BangunWebProvider
typealias HostingProvider = BangunWebProvider
/** The hosting account as the MCP-config branch of DispatchingAction and ActionDispatcher read it. */
typealias ChatShare = BangunWebProvider
