/*
 * The job a new controller starts (and startJobIfIdle restarts): it reads the CLI's state on the IO
 * dispatcher, then asks the model catalog to refresh if it is stale.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope

class StartupJob(private val controller: ChatController) {
    suspend operator fun invoke(scope: CoroutineScope) {
        controller.awaitUpdate()
        controller.settings.claudeModelCatalog.requireLoaded(false)
    }
}
