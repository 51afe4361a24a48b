package app.devtools

/** What the development tools (the runtime's full tool set) are doing. */
sealed interface ToolsStatus {
    data object NotInstalled : ToolsStatus
    data object Installed : ToolsStatus
    data object Installing : ToolsStatus
    data object Repairing : ToolsStatus
    data object Deleting : ToolsStatus
    data class Failed(val message: String) : ToolsStatus
}

/** The development-tools screen's state, with its delete-confirmation and pairing dialogs. */
data class DevelopmentToolsState(
    val status: ToolsStatus = ToolsStatus.NotInstalled,
    val refreshing: Boolean = false,
    val showDeleteConfirm: Boolean = false,
    val showPairingDialog: Boolean = false,
    val pairing: Boolean = false,
)
