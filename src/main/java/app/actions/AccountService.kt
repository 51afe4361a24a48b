package app.actions

/** The hosting account under the names its jobs use. */
typealias AccountService = BangunWebProvider
typealias HostingProvider = BangunWebProvider
