/*
 * A provider the user added by hand: an OpenAI-compatible base URL under an id and a name, with the
 * model ids it serves. CustomProviderDefinitionSerializer writes it to and reads it from the
 * "custom_providers" preference (as a JSON list); the Kotlin callers name it CustomProvider.
 */
package app.runtime2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

data class CustomProviderDefinition(
    val id: String,
    val name: String,
    val baseUrl: String,
    val models: List<String>,
) {
    // The fields under the names the provider settings dialog reads.
    val providerId: String get() = id
    val providerName: String get() = name
    val providerBaseUrl: String get() = baseUrl
    val providerModels: List<String> get() = models

    companion object {
        /** The element serializers in field order, as the serializer reads them. */
        val fieldSerializers: Array<KSerializer<*>> =
            arrayOf(String.serializer(), String.serializer(), String.serializer(), ListSerializer(String.serializer()))

        fun serializer(): KSerializer<CustomProviderDefinition> = CustomProviderDefinitionSerializer
    }
}

typealias CustomProvider = CustomProviderDefinition
