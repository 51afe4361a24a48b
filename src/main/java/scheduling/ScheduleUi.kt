/*
 * What the schedule screens' toggle actions (chat StateToggleAction kinds 15-27) write through: the
 * Boolean-state setter, and the permission mode a schedule's form picks (DEFAULT asks, ALWAYS is
 * ScheduleSpec.alwaysAllow).
 */
package scheduling

import androidx.compose.runtime.MutableState
import app.inbox.DocumentScreen

object ScheduleUi {
    /** The same setter as DocumentScreen.setBooleanState, under the name the schedule screens use. */
    @JvmStatic
    fun setFlagState(state: MutableState<Boolean>, value: Boolean) = DocumentScreen.setBooleanState(state, value)
}

enum class ScheduleMode { DEFAULT, ALWAYS }
