/*
 * Keeps per-runtime JSON files in one directory, holding either agent lists or provider catalogs
 * depending on kind. Reads turn any file or decode error into null, and writes swallow failures.
 * isStale compares a fresh catalog against the stored one.
 */
package app.session

import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.api.selectablePrimaryAgents
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File

class CatalogCache(
    private val agents: File,
    private val validated: Json,
    private val kind: Int,
) {
    fun read(key: String): CachedCatalog? = runCatching {
        this.validated.decodeFromString(CachedCatalog.serializer(), this.fileFor(key).readText())
    }.fold(
        onSuccess = { it },
        onFailure = { null },
    )

    // Kind 0 stores agent lists, any other kind stores provider catalogs.
    fun fileFor(runtimeId: String): File = when (this.kind) {
        // Characters other than letters, digits, dot, underscore and hyphen become underscores, so
        // runtime id "a:b/c" maps to agents-a_b_c.json.
        0 -> File(
            this.agents,
            "agents-${Regex("[^A-Za-z0-9._-]").replace(runtimeId, "_")}.json",
        )
        else -> File(
            this.agents,
            "providers-${Regex("[^A-Za-z0-9._-]").replace(runtimeId, "_")}.json",
        )
    }

    fun isStale(runtimeId: String, version: String?, catalog: ProviderCatalog): Boolean {
        // A stored entry counts only if its version equals the given one, so a null version
        // matches only a stored null.
        val cached = this.read(runtimeId)
            .takeIf { it?.version == version }
            ?.catalog
        // Stale when nothing matching is stored, the connected provider ids differ, or a connected
        // provider's model ids differ; ordering and other fields are ignored.
        return cached == null ||
            cached.connected.toSet() != catalog.connected.toSet() ||
            this.modelsByProvider(cached) != this.modelsByProvider(catalog)
    }

    fun readAgents(runtimeId: String): List<OpenCodeAgent>? = runCatching {
        this.validated.decodeFromString(ListSerializer(OpenCodeAgent.serializer()), this.fileFor(runtimeId).readText())
    }.fold(
        onSuccess = { it },
        onFailure = { null },
    )
        .takeIf { it != null && it.selectablePrimaryAgents().isNotEmpty() }

    fun write(runtimeId: String, version: String?, catalog: ProviderCatalog) {
        runCatching {
            this.agents.mkdirs()
            this.fileFor(runtimeId).writeText(this.validated.encodeToString(
                CachedCatalog.serializer(),
                CachedCatalog(version, this.withoutUnconnectedModels(catalog)),
            ))
        }
    }

    fun writeAgents(runtimeId: String, agents: List<OpenCodeAgent>) {
        // Lists without a selectable primary agent are never written, matching what readAgents
        // rejects.
        if (agents.selectablePrimaryAgents().isEmpty()) {
            return
        }
        runCatching {
            this.agents.mkdirs()
            this.fileFor(runtimeId).writeText(this.validated.encodeToString(ListSerializer(OpenCodeAgent.serializer()), agents))
        }
    }

    fun modelsByProvider(catalog: ProviderCatalog): Map<String, Set<String>> {
        val connected = catalog.connected.toSet()
        return catalog.all
            .filter { it.id in connected }
            .associate { provider -> provider.id to provider.models.keys.toSet() }
    }

    fun withoutUnconnectedModels(catalog: ProviderCatalog): ProviderCatalog {
        val connected = catalog.connected.toSet()
        // Unconnected providers are rebuilt from only their id and name; modelsByProvider ignores
        // them, so isStale results are unaffected.
        return catalog.copy(all = catalog.all.map { provider ->
            if (provider.id in connected) provider else OpenCodeProvider(provider.id, provider.name)
        })
    }

    // session area: the names SessionManager calls. The catalog ones are read/isStale/write; the
    // session list of a runtime is kept beside the agents or catalog file as sessions-<id>.json.
    fun cachedCatalog(runtimeId: String): CachedCatalog? = read(runtimeId)

    fun needsUpdate(runtimeId: String, version: String?, catalog: ProviderCatalog): Boolean = isStale(runtimeId, version, catalog)

    fun storeCatalog(runtimeId: String, version: String?, catalog: ProviderCatalog) = write(runtimeId, version, catalog)

    fun sessionsFile(runtimeId: String): File =
        File(this.agents, "sessions-${Regex("[^A-Za-z0-9._-]").replace(runtimeId, "_")}.json")

    fun cachedSessions(runtimeId: String): List<OpenCodeSession>? = runCatching {
        this.validated.decodeFromString(ListSerializer(OpenCodeSession.serializer()), this.sessionsFile(runtimeId).readText())
    }.getOrNull()

    fun storeSessions(runtimeId: String, sessions: List<OpenCodeSession>) {
        runCatching {
            this.agents.mkdirs()
            this.sessionsFile(runtimeId).writeText(this.validated.encodeToString(ListSerializer(OpenCodeSession.serializer()), sessions))
        }
    }
}
