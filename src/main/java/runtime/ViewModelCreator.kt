/*
 * Builds the project list's view model (kind 2) for the destination's ViewModelFactory: over the
 * connected backends, with the query kept in the destination's holder.
 */
package runtime

import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import app.chat2.ScreenDependencies
import com.dalvaro.andcode.AndCodeApplication
import projects.ProjectListViewModel

class ViewModelCreator(
    private val application: AndCodeApplication,
    private val dependencies: ScreenDependencies,
    private val creatorState: MutableState<Any?>,
    private val kind: Int,
) : () -> ViewModel {
    override fun invoke(): ViewModel = ProjectListViewModel(dependencies, creatorState)
}
