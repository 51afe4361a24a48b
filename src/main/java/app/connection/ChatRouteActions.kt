package app.connection

import androidx.compose.runtime.MutableState
import app.dispatch2.ProjectActionsViewModel
import app.models.ModelDialogState

/** 18 opens the model dialog, 19 closes it, 20 flips a Boolean state. */
class StateToggle(val state: MutableState<Any?>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            18 -> state.value = ModelDialogState(visible = true)
            19 -> state.value = ModelDialogState()
            20 -> state.value = state.value != true
            else -> error("kind $kind")
        }
        return Unit
    }
}

/** 16: fetches the models of [providerId] into the store's model list, and the runtime's providers again. */
class StoreAction(val store: ProjectActionsViewModel, val kind: Int, val providerId: String?) : Function0<Any?> {
    override fun invoke(): Any? {
        check(kind == 16) { "kind $kind" }
        store.fetchModels(providerId)
        org.koin.core.context.GlobalContext.get().get<app.session.SessionManager>().refreshProviders()
        return Unit
    }
}
