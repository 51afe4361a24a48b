/*
 * A custom OpenAI-compatible provider that an account adds to the registry: its id, display name,
 * base url and model ids.
 */
package app.runtime2

data class ProviderConfig(
    val id: String,
    val name: String,
    val baseUrl: String,
    val models: List<String>,
)
