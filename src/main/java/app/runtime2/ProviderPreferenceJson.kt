/*
 * The Json instances the provider preferences are written with (PreferenceWriter): the custom
 * providers and synced ids use the provider store's lenient Json, the "provider_api_keys" map the
 * plain Json that PreferenceStore reads it back with.
 */
package app.runtime2

import kotlinx.serialization.json.Json

internal val providerJson: Json get() = ProviderRepository.json

internal object ApiKeyJson {
    val json: Json = Json
}
