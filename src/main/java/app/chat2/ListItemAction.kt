/*
 * Opens a project of the project list (kind 2): the project becomes the selected workspace, its
 * backend the current session, and the workspace's page opens.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalvaro.andcode.AndCodeApplication
import projects.ProjectEntry

class ListItemAction(
    private val application: AndCodeApplication,
    private val navController: NavHostController,
    private val selectionState: MutableState<Any?>,
    private val targetState: MutableState<Any?>,
    private val kind: Int,
) : (ProjectEntry) -> Unit {
    override fun invoke(entry: ProjectEntry) {
        selectionState.value = entry.project
        targetState.value = entry.runtime
        navController.navigate("workspace-detail")
    }
}
