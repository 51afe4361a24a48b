/*
 * Snapshot of one runtime's provider catalog, its refresh flag, and an optional preferred provider
 * and model.
 */
package app.chat

import com.dalvaro.andcode.core.api.ProviderCatalog

data class RuntimeModelCatalogue(
    val runtimeId: String,
    val providers: ProviderCatalog,
    val isRefreshing: Boolean,
    val preferredProviderId: String?,
    val preferredModelId: String?,
) {
    /** A catalogue being refreshed may no longer list what the runtime offers. */
    val isStale: Boolean get() = isRefreshing

    /** The preferred provider, else the first connected one the catalogue names a default model for. */
    val defaultProviderId: String? get() = preferredProviderId ?: providers.default.keys.firstOrNull { it in providers.connected }

    /** The preferred model, else the catalogue's default for [defaultProviderId]. */
    val defaultModelId: String?
        get() = preferredModelId ?: defaultProviderId?.let { providers.default[it] }
}
