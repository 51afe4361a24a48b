package app.settings

/** The local server's state, as the setup steps show it. */
enum class ServerStatus { Stopped, Starting, Running, Failed }

/** One provider's settings, as its settings card shows it. */
data class ProviderSettings(val providerId: String, val name: String, val configured: Boolean)
