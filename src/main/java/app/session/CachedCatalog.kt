/*
 * Pairs a provider catalog with a version string so it can be serialized as a cache entry.
 */
package app.session

import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the encoded type name independent of this class's package and name.
 */
@Serializable
@SerialName("com.example.andcode.data.repository.ProviderCatalogCache.Entry")
data class CachedCatalog(
    val version: String?,
    val catalog: ProviderCatalog,
)
