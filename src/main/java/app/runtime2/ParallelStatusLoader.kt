/*
 * Loads auth and models concurrently, then builds the provider catalog from both results.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class ParallelStatusLoader(private val owner: CodexSession) {
    suspend operator fun invoke(scope: CoroutineScope): ProviderCatalog {
        val accountDeferred = scope.async { owner.loadAuth() }
        val modelsDeferred = scope.async { owner.loadModels() }
        val authObject = accountDeferred.await()
        // The auth is applied before awaiting the models, so it takes effect while models may
        // still be loading.
        owner.applyAuth(authObject)
        return OpenAiModelCatalog.buildProviderCatalog(modelsDeferred.await(), authObject)
    }
}
