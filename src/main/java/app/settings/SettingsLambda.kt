/*
 * Builds the settings list and handles the wake-word toggle. SettingsListContent, when called with
 * a LazyListScope, adds four items in a fixed order and passes its constructor values through to
 * them. SettingsLambda is called with the toggle's new value. On true it checks permissions
 * through the supplied callbacks, then turns wake word on only if the model for the selected
 * language is downloaded and the service starts. On false it turns the setting off and stops
 * WakeWordService.
 */
package app.settings

import com.dalvaro.andcode.R
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import app.inbox.DocumentScreen
import app.speech.downloaded
import app.wakeword.WakeWordService
import kotlinx.coroutines.CoroutineScope

internal class SettingsListContent(
    private val holder: MutableState<*>,
    private val label: String,
    private val onAction: (String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val detail: String,
    private val snackbarHostState: SnackbarHostState,
    private val footer: String,
) : (LazyListScope) -> Unit {
    /**
     * The order of the item calls sets the on-screen order: header, state, detail, footer.
     */
    override fun invoke(listScope: LazyListScope) {
        listScope.item { SettingsHeader() }
        listScope.item { SettingsStateSection(holder) }
        listScope.item { SettingsDetailSection(label, onAction, holder, coroutineScope, detail, snackbarHostState) }
        listScope.item { SettingsFooter(footer) }
    }
}

internal class SettingsLambda : (Boolean) -> Unit {
    private val firstAction: () -> Boolean
    private val secondAction: () -> Unit
    private val thirdAction: () -> Boolean
    private val context: Context
    private val onDismiss: () -> Unit
    private val store: SettingsViewModel
    private val holder: State<SettingsUiState>

    constructor(
        firstAction: () -> Boolean,
        secondAction: () -> Unit,
        thirdAction: () -> Boolean,
        context: Context,
        onDismiss: () -> Unit,
        store: SettingsViewModel,
        holder: State<SettingsUiState>,
    ) {
        this.firstAction = firstAction
        this.secondAction = secondAction
        this.thirdAction = thirdAction
        this.context = context
        this.onDismiss = onDismiss
        this.store = store
        this.holder = holder
    }
    /**
     * When granted is true and firstAction returns false, only secondAction runs. In that case
     * nothing is stored and no toast appears.
     */
    override fun invoke(granted: Boolean) {
        val context = this.context
        val store = this.store
        if (granted) {
            val hasMic = firstAction.invoke()
            if (!hasMic) {
                secondAction.invoke()
            } else {
                // A false result from thirdAction shows the permission toast and calls onDismiss,
                // leaving the stored setting unchanged.
                val hasPhone = thirdAction.invoke()
                if (!hasMic || !hasPhone) {
                    android.widget.Toast.makeText(context, R.string.microphone_phone_permission_required, android.widget.Toast.LENGTH_LONG).show()
                    onDismiss()
                } else {
                    // Reads holder.value once, so every lookup below uses the same state. If the
                    // language has no entry in the map, the result is null, which is not
                    // downloaded, so the not-downloaded branch runs.
                    val uiState = holder.value
                    val modelStates = uiState.wakeWordModelStates
                    val language = uiState.wakeWordModelLanguage
                    val state = modelStates[language]
                    if (!state.downloaded) {
                        android.widget.Toast.makeText(context, R.string.wake_word_model_not_downloaded, android.widget.Toast.LENGTH_LONG).show()
                        store.setLanguage(uiState.wakeWordModelLanguage)
                    } else {
                        // The setting is stored as enabled before the service starts. It is set
                        // back to false if startWakeWordService returns false.
                        store.setWakeWordEnabled(true)
                        if (!DocumentScreen.startWakeWordService(context, uiState.wakeWordModelLanguage)) {
                            store.setWakeWordEnabled(false)
                            android.widget.Toast.makeText(context, R.string.wake_word_notification_permission_required, android.widget.Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        } else {
            // Turning the toggle off always stores false and stops the service, without any
            // permission checks.
            store.setWakeWordEnabled(false)
            context.stopService(android.content.Intent(context, WakeWordService::class.java))
        }
    }
}
