/*
 * Builds a route's view model from the application when the view model store asks for one; kind 7
 * is the usage route's UsageViewModel over the sessions the app tracks.
 */
package app.chat2

import app.usage.UsageViewModel
import com.dalvaro.andcode.AndCodeApplication

class ViewModelCreator(private val application: AndCodeApplication, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        7 -> UsageViewModel(application.usage, { application.sessionManager.sessionEntriesFlow.value })
        else -> throw IllegalArgumentException("no view model of kind $kind")
    }
}
