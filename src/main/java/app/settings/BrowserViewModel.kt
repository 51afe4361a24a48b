/*
 * State of the server's config screen: the config as text, its configured providers, commands and
 * skills, and the load and save progress. ConfigLoadCoroutine fills it, ConfigUpdateCoroutine
 * saves an edited config (parsed with [json]); the screen's text field writes inputText.
 */
package app.settings

import androidx.lifecycle.ViewModel
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeSkill
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json

data class BrowserUiState(
    val isLoading: Boolean = false,
    val forceOpen: Boolean = false,
    val error: String? = null,
    val configData: String? = null,
    val configProvidersData: List<ConfiguredProvider> = emptyList(),
    val commandsData: List<OpenCodeCommand> = emptyList(),
    val skillsData: List<OpenCodeSkill> = emptyList(),
    val isSavingConfig: Boolean = false,
    val configSaved: Boolean = false,
    val configDraft: String? = null,
    val inputText: String = "",
)

class BrowserViewModel : ViewModel() {
    val mutableState = MutableStateFlow(BrowserUiState())

    /** The same state, under the name the dispatch callbacks use. */
    val uiState: MutableStateFlow<BrowserUiState> get() = mutableState

    val json: Json = Json
}
