/*
 * Implements OpenCodeApi over REST by merging the provider, model, integration and default-model
 * endpoints into one catalog, and by deleting forms and credentials. rejectQuestion looks up the
 * form through form(), deletes it, then drops it from formRegistry. All requests go through
 * getData, sendVoid and requestBuilder.
 */
package com.dalvaro.andcode.core.api

class OpenCodeV2ApiClient(
    private val formRegistry: OpenCodeV2FormRegistry,
) : OpenCodeApi {
    override suspend fun providers(): ProviderCatalog {
        val providers = getData<List<V2Provider>>("api/provider")
        val models =
            getData<List<V2Model>>("api/model")
                .filter { it.enabled != false }
        // Integrations are optional: any failure falls back to an empty list.
        val integrations = runCatching { integrations() }.getOrDefault(emptyList())
        // Only OpenCodeApiException yields a null default model; any other exception escapes,
        // unlike the integrations call above.
        val defaultModel =
            try {
                getData<V2Model>("api/model/default")
            } catch (_: OpenCodeApiException) {
                null
            }
        val modelsByProvider = models.groupBy { it.providerID }
        val integrationsById = integrations.associateBy { it.id }
        // Known providers first, then providers only seen through models, then integrations with a supported auth method.
        val providerIds =
            buildList {
                addAll(providers.map { it.id })
                // Example: providers [a], models under a and b, and a supported integration c give
                // [a, b, c]; distinct() keeps the first occurrence of each id.
                addAll(modelsByProvider.keys.filterNot { id -> providers.any { it.id == id } })
                addAll(
                    integrations
                        .filter { integration -> integration.methods.any { it.isSupportedAuthMethod() } }
                        .map { it.id },
                )
            }.distinct()
        return ProviderCatalog(
            all =
                providerIds.map { id ->
                    OpenCodeProvider(
                        id = id,
                        name = providers.firstOrNull { it.id == id }?.name ?: integrationsById[id]?.name ?: id,
                        models = modelsByProvider[id].orEmpty().associate { model -> model.id to model.toOpenCodeModel() },
                    )
                },
            default = defaultModel?.let { mapOf(it.providerID to it.id) } ?: emptyMap(),
            connected =
                buildList {
                    // Only providers whose activation is exactly "enabled" count, plus
                    // integrations with at least one connection.
                    addAll(providers.filter { it.activation == "enabled" }.map { it.id })
                    addAll(integrations.filter { it.connections.isNotEmpty() }.map { it.id })
                }.distinct(),
        )
    }

    override suspend fun rejectQuestion(
        sessionId: String,
        requestId: String,
    ): Boolean {
        val form = form(sessionId, requestId)
        sendVoid(requestBuilder("api/session/${form.sessionId.encodePath()}/form/${form.id.encodePath()}").delete())
        // If the delete throws, this line is never reached and the form stays registered.
        formRegistry.forget(form.id)
        return true
    }

    /**
     * Always throws, so callers never get a Boolean back.
     */
    override suspend fun removeMcpAuth(name: String): Boolean = throw UnsupportedOperationException("OpenCode V2 does not expose MCP OAuth over REST")

    override suspend fun removeProviderAuth(providerId: String): Boolean {
        // Sends one delete for each credential whose integrationID matches; with no match, no
        // request is sent and the method still returns true.
        getData<List<V2Credential>>("api/credential")
            .filter { credential -> credential.integrationID == providerId }
            .forEach { credential ->
                sendVoid(requestBuilder("api/credential/${credential.id.encodePath()}").delete())
            }
        return true
    }
}
