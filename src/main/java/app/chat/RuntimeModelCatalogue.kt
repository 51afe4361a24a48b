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
)
