/*
 * Loads the provider data for the given server on the IO dispatcher, then publishes it into state
 * as a pair whose first element marks the load as finished.
 */
package app.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProviderCheckJob(
    state: MutableState<Pair<Boolean, Any?>>,
    context: Context,
    serverConfig: ServerConfig
) {
    val result = withContext(Dispatchers.IO) {
        loadOpenCodeProviderData(context, serverConfig)
    }
    state.value = Pair(true, result)
}
