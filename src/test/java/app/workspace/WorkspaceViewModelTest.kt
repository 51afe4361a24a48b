/*
 * Drives WorkspaceViewModel from two MutableStateFlows, one for the runtime status and one for the
 * last update operation, and checks that its uiStateFlow mirrors both once the main looper has
 * run. The second test sets an error directly, launches clearErrorAfterDelay in the view model's
 * own scope and steps the main looper's clock, showing that the error is still there at 29 seconds
 * and gone, with timeoutJob reset, by 31.
 */
package app.workspace

import android.os.Looper
import androidx.lifecycle.viewModelScope
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeStatus
import app.runtime2.UpdateSkipped
import app.runtime2.UpdateState
import app.runtime2.UpdatedRange
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorkspaceViewModelTest {
    private val runtime = MutableStateFlow<RuntimeStatus>(RuntimeStartingEvent("1.0", null))
    private val operation = MutableStateFlow<UpdateState>(UpdateSkipped("1.0"))

    /**
     * The no-op lambdas stand for callbacks these tests never use; the one returning "no error" is
     * the only source of the message the second test expects after the clear.
     */
    private fun viewModel() = WorkspaceViewModel(
        runtime, operation, {}, {}, {}, {}, {}, {}, { "no error" }, null,
        { _, _, _ -> }, { _, _ -> }, {}, {},
    )

    @Test
    fun followsRuntimeStatusAndLastOperation() {
        val vm = viewModel()
        // Idling the main looper lets the view model's collectors run; without it, loading and the
        // statuses would be read before anything was collected.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.uiStateFlow.value.loading)

        runtime.value = RuntimeReadyEvent("1.1", 4096)
        operation.value = UpdatedRange("1.0", "1.1")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(RuntimeReadyEvent("1.1", 4096), vm.uiStateFlow.value.runtimeStatus)
        assertEquals(UpdatedRange("1.0", "1.1"), vm.uiStateFlow.value.actionStatus)
    }

    @Test
    fun shownErrorClearsAfterThirtySeconds() {
        val vm = viewModel()
        vm.uiState.update { it.copy(showError = true, errorMessage = "boom") }
        // The error and its timer are started by hand, so only the clearing step is under test.
        vm.timeoutJob = vm.viewModelScope.launch { vm.clearErrorAfterDelay() }
        // idleFor advances the looper's clock, which the main dispatcher behind viewModelScope
        // uses for delay: 29 s keeps "boom", and 2 s more (31 in all) passes the deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals("boom", vm.uiStateFlow.value.errorMessage)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(vm.uiStateFlow.value.showError)
        assertEquals("no error", vm.uiStateFlow.value.errorMessage)
        assertNull(vm.timeoutJob)
    }
}
