package app.runtime2

/** Installing state with an optional [progress] and the current [step]. */
data class InstallingProgress(val progress: Float?, val step: String) : InstallProgressState
