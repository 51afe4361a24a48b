/*
 * Supplies lazy-list content as a function object and adds one item per registered provider. Each
 * row gets the same callbacks, coroutine scope and error message. All rows also share the two
 * mutable states for selection and dialog visibility.
 */
package app.chat2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** LazyColumn content listing the registered providers, one row per provider. */
class ProviderListContent(
    val providers: List<RegisteredProviderUiState>,
    val coroutineScope: CoroutineScope,
    val onProviderSelect: (String, String) -> Unit,
    val onConnect: (String) -> Unit,
    val onAuthDismiss: () -> Unit,
    val errorMessage: String,
    val selectionState: MutableState<String?>,
    val dialogState: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * As a Function1 over LazyListScope, it can be passed where a LazyListScope content lambda is
     * expected. Each call adds the full item set again. An empty list adds nothing.
     */
    override fun invoke(scope: LazyListScope) {
        // Rows are keyed by provider id, so ids must be unique; lazy lists reject duplicate keys.
        scope.items(providers, key = { provider -> provider.id }) { provider ->
            providerListItem(
                provider = provider,
                coroutineScope = coroutineScope,
                onProviderSelect = onProviderSelect,
                onConnect = onConnect,
                onAuthDismiss = onAuthDismiss,
                errorMessage = errorMessage,
                selectionState = selectionState,
                dialogState = dialogState,
            )
        }
    }
}
