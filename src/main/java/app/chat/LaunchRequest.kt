package app.chat

import app.launcher.ResultLauncher

/** Starts a picker launcher with no input when invoked (the workspaces screen's folder pick); [kind] names the launcher. */
class LaunchRequest(val launcher: ResultLauncher, val kind: Int) : () -> Unit {
    override fun invoke() = launcher.launch(null)
}

/** The workspaces screen's name for the launch request it gets (it opens the device folder picker). */
typealias ConnectionScreenAction = LaunchRequest
