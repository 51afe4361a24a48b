/*
 * Collects any StateFlow into a SettingsFlowCollector tagged 0, suspending until cancelled because
 * StateFlow collection never completes.
 */
package app.settings

import kotlinx.coroutines.flow.StateFlow

private suspend fun StateFlow<*>.collectPrimaryFlow(controller: SettingsController) { collect(SettingsFlowCollector(controller, 0)) }
