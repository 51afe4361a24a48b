/*
 * The route callbacks under the names the terminal and guest-browser routes build them by:
 * the view-model factory, the navigator callback that opens a URL (NavigationHandler kind 5 and
 * up: the guest-browser route) and the application's actions.
 */
package ui

import com.dalvaro.andcode.AndCodeApplication

typealias LambdaViewModelFactory = app.ui.LambdaViewModelFactory

typealias NavControllerCallback = app.chat2.NavigationHandler

/** The guest browser's action (kind 16): lets the agents control the guest browser, or stops them. */
class ApplicationAction(private val application: AndCodeApplication, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            16 -> {
                val store = application.settings()
                store.setGuestBrowserAgentControl(!store.state.value.guestBrowserAgentControl)
            }
        }
    }
}
