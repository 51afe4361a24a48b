/*
 * Drives the provider sign-in dialog, whose state is null while no dialog is shown. Choosing a
 * method resets the per-method fields. startAuthorization then either submits an API key or calls
 * authorize and polls the session until it reports connected. Success clears the state and calls
 * onAuthorized. Errors and timeouts go through showError, which keeps the dialog open in a waiting
 * state.
 */
package app.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.session.ActiveChatSession as SessionHolder
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProviderAuthViewModel(
    private val api: SessionHolder,
    private val onAuthorized: () -> Unit
) : ViewModel() {
    private val mutableState = MutableStateFlow<ProviderAuthDialogState?>(null)
    val uiState = mutableState.asStateFlow()

    /**
     * Holds the running flow so a second start is refused while it is active; it is set to null
     * whenever a flow ends.
     */
    private var pollingJob: Job? = null

    fun reset() {
        pollingJob?.cancel()
        pollingJob = null
        mutableState.value = null
        // NonCancellable makes the session-side cancel run even if viewModelScope is already being
        // torn down.
        viewModelScope.launch(NonCancellable) {
            api.cancelProviderAuth()
        }
    }

    fun selectMethod(index: Int) {
        val current = uiState.value ?: return
        val method = current.methods.getOrNull(index) ?: return
        mutableState.value = current.copy(
            methodIndex = index,
            inputs = emptyMap(),
            apiKey = "",
            authorization = null,
            isSubmitting = false,
            failed = false,
            error = null
        )
        // An oauth method with no prompts needs no user input, so authorization starts as soon as
        // it is picked.
        if (method.type == "oauth" && method.prompts.isEmpty()) {
            startAuthorization()
        }
    }

    fun updateInput(value: String) {
        mutableState.update {
            it?.copy(apiKey = value, failed = false, error = null)
        }
    }

    fun startAuthorization() {
        val current = uiState.value ?: return
        val index = current.methodIndex ?: return
        val method = current.selectedMethod ?: return
        // This refuses a double start when the state says a run is in progress or the previous job
        // is still active.
        if (current.isSubmitting || pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            if (method.type == "api") {
                submitApiKey(current)
            } else {
                runAuthorization(current, index)
            }
        }
    }

    private suspend fun runAuthorization(current: ProviderAuthDialogState, index: Int) {
        mutableState.value = current.copy(isSubmitting = true, failed = false, error = null)
        val authorizeResult = runCatching {
            api.authorizeProvider(current.providerId, index, current.inputs)
        }.onFailure { error ->
            if (error is CancellationException) throw error
            showError(error.message)
        }
        // A failed authorize call has already shown its error, so returning here ends the job
        // without polling.
        val authorization = authorizeResult.getOrNull() ?: return
        mutableState.value = current.copy(authorization = authorization, isSubmitting = true, failed = false, error = null)
        // Poll once a second until the provider confirms the authorization or six minutes pass.
        val deadline = System.currentTimeMillis() + 6 * 60 * 1000
        while (System.currentTimeMillis() < deadline) {
            val pollResult = runCatching {
                api.completeProviderOAuth(current.providerId, index, null)
            }.onFailure { error ->
                if (error is CancellationException) throw error
                showError(error.message)
            }
            // A poll call that throws ends polling at once instead of retrying.
            val connected = pollResult.getOrNull() ?: return
            if (connected) {
                pollingJob = null
                mutableState.value = null
                onAuthorized()
                return
            }
            delay(1000L)
        }
        // Once the deadline passes, the pending auth is cancelled with any failure ignored, and
        // the dialog falls back to waiting with no error text.
        runCatching {
            api.cancelProviderAuth()
        }
        showError(null)
    }

    private suspend fun submitApiKey(current: ProviderAuthDialogState) {
        val apiKey = current.apiKey.trim()
        // A blank key does nothing, and because this runs inside the launched job, that job simply
        // ends.
        if (apiKey.isEmpty()) return
        mutableState.value = current.copy(isSubmitting = true, failed = false, error = null)
        runCatching {
            api.setProviderApiKey(current.providerId, apiKey, current.inputs)
        }.onSuccess { finished ->
            if (finished) {
                pollingJob = null
                mutableState.value = null
                onAuthorized()
            } else {
                // A false result means the key was not accepted as finished, so the dialog returns
                // to waiting without a message.
                showError(null)
            }
        }.onFailure { error ->
            if (error is CancellationException) throw error
            showError(error.message)
        }
    }

    override fun onCleared() {
        val current = mutableState.value
        // An authorization still in progress is cancelled even though the view model scope is gone.
        if (current?.authorization != null) {
            CoroutineScope(Dispatchers.IO + NonCancellable).launch {
                api.cancelProviderAuth()
            }
        }
    }

    /**
     * Every exit that is not a success passes through here. It clears pollingJob, drops isSubmitting
     * and sets failed. A null or blank message becomes no error, and a null state is
     * left alone.
     */
    private fun showError(error: String?) {
        pollingJob = null
        mutableState.update { current ->
            current?.copy(
                isSubmitting = false,
                failed = true,
                error = error?.takeIf { !it.isBlank() }
            )
        }
    }

    // Sign-in dialog: the members the Codex agent settings and AuthScreen call.

    /** The dialog state under the name the sign-in screens collect. */
    val state get() = uiState

    /** Shows the dialog for [providerId] with its sign-in [methods]; a single method is chosen at once. */
    fun open(providerId: String, providerName: String, methods: List<ProviderAuthMethod>) {
        pollingJob?.cancel()
        pollingJob = null
        mutableState.value = ProviderAuthDialogState(providerId, providerName, methods)
        if (methods.size == 1) selectMethod(0)
    }

    fun updateApiKey(value: String) = updateInput(value)

    fun submit() = startAuthorization()

    fun dismiss() = reset()
}

/** OpenCode keeps no cancellable sign-in on the server: a started authorization expires there by itself. */
internal suspend fun SessionHolder.cancelProviderAuth() = Unit
