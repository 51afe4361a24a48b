/*
 * The account card of the settings (settings2 ActionInvoker kinds 3 to 9): the release status it shows, the
 * stored token, whether a refresh or a token check is under way, and the message shown after a disconnect or
 * a removal. [format] turns a string resource and the provider's title into that message; [reload] fetches
 * the status again.
 */
package app.settings

import androidx.lifecycle.ViewModel
import app.runtime2.ReleaseStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

data class AccountSettingsState(
    val status: ReleaseStatus? = null,
    val token: String? = null,
    val loading: Boolean = false,
    val verifying: Boolean = false,
    val message: String? = null,
) {
    fun isBusy(): Boolean = loading || verifying
}

class AccountSettingsViewModel(
    val tokenTitle: String,
    val disconnectTitle: String,
    private val format: (Int, String) -> String,
    private val reload: () -> Unit,
) : ViewModel() {
    val uiState = MutableStateFlow(AccountSettingsState())

    fun refresh() = reload()

    fun showMessage(message: Int, title: String) {
        uiState.update { it.copy(message = format(message, title)) }
    }
}
