/*
 * Keeps probing connections while preferences or service-discovery state change, combining them
 * with a fixed payload flow and handing each combined value to a probe task.
 */
package app.adb

import android.content.Context
import app.common.StateHolder
import app.flows.Payload
import app.sessions.ProbeTask
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

class ConnectionWarmer(
    private val application: AndCodeApplication?,
    private val context: Context,
    private val state: StateHolder,
) {
    suspend fun CoroutineScope.warm() {
        // Without an application nothing is collected, so warm returns immediately.
        val app = application ?: return
        combine(
            app.preferences().values,
            app.nsdRegistrar().state,
            Payload(3, null),
        ).collect(ProbeTask(context, 8, state))
    }
}
