/*
 * Snapshot of the actions screen: loaded actions, project-file status, pending prompt, run and
 * terminal request.
 */
package app.dispatch2

data class ProjectActionsUiState(
    val directory: String?,
    val actions: List<ProjectAction>,
    val projectFileMalformed: Boolean,
    val projectFileHash: String?,
    val prompt: Action?,
    val run: ProjectActionRunState?,
    @JvmField val terminalRequest: ProjectActionTerminalRequest?
) {
    companion object {
        /**
         * copy with a default mask, as Java calls it: a set bit i of [mask] keeps the i-th field of [state],
         * a clear one takes the value passed for it.
         */
        @JvmStatic
        fun copy(
            state: ProjectActionsUiState, directory: String?, actions: List<ProjectAction>?, projectFileMalformed: Boolean,
            projectFileHash: String?, prompt: Action?, run: ProjectActionRunState?,
            terminalRequest: ProjectActionTerminalRequest?, mask: Int,
        ): ProjectActionsUiState = ProjectActionsUiState(
            if (mask and 1 != 0) state.directory else directory,
            if (mask and 2 != 0) state.actions else actions!!,
            if (mask and 4 != 0) state.projectFileMalformed else projectFileMalformed,
            if (mask and 8 != 0) state.projectFileHash else projectFileHash,
            if (mask and 16 != 0) state.prompt else prompt,
            if (mask and 32 != 0) state.run else run,
            if (mask and 64 != 0) state.terminalRequest else terminalRequest,
        )
    }
}
