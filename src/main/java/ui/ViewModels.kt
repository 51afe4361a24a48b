package ui

import app.inbox.InboxViewModel
import com.dalvaro.andcode.AndCodeApplication

/** The inbox's view model (ServiceProvider case 5), over the registered runtimes. */
fun createViewModel(application: AndCodeApplication): InboxViewModel = InboxViewModel(
    application.runtimeRegistry(),
    monitor = application.sessionMonitor(),
    sessions = application.sessionManager.sessionEntriesFlow,
)
