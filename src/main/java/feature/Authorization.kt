/*
 * The authorization-code entry of the terminal route: whether the entry is open, whether a
 * submission is running, and the code typed so far. The route's code field (TerminalFunctionReference,
 * its last kind) writes the typed code only while the entry is open and idle.
 */
package feature

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

data class AuthorizationUiState(val active: Boolean = false, val busy: Boolean = false, val currentInput: String = "")

class AuthorizationViewModel : ViewModel() {
    val mutableState = MutableStateFlow(AuthorizationUiState())
}
