/*
 * Reaches the runtime through the service's application and suspends until its public state flow
 * emits a value that RuntimeStatePredicate accepts, then returns that value.
 */
package scheduling

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import kotlinx.coroutines.flow.first
import runtime.RuntimeManager

internal suspend fun loadAppSettings(service: ScheduleExecutionService): Any? {
    val app: AndCodeApplication = service.app
    val runtime: RuntimeManager = app.runtimeManager
    return runtime.publicState.first(RuntimeStatePredicate(2, null))
}
