/*
 * The effort value ClaudeCodeProvider gives the sessions it creates or recovers (schedulesFlow's
 * current value, null for the CLI's default).
 */
package app.runtime2

import kotlinx.coroutines.flow.StateFlow

class ScheduleStore(val schedulesFlow: StateFlow<String?>)
