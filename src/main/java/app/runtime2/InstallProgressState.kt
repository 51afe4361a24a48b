/*
 * Where an Antigravity install stands in the controller's state: no step label yet, a progress
 * label, a progress fraction with its step (InstallingProgress) or a failure (Failed).
 */
package app.runtime2

sealed interface InstallProgressState

data object InstallProgressNone : InstallProgressState

data class InstallProgressLabel(val label: String) : InstallProgressState
