/*
 * Returns the Boolean result of the context's startRuntimeServiceDefault call with a fixed action
 * string.
 */
package app.runtime2

import android.content.Context

class LocalRuntimeLauncher(val context: Context) {
    fun hasStartIntent(): Boolean {
        return startRuntimeService(context, "com.example.andcode.local.START")
    }

    // ServiceProvider cases 3, 13 and 15: the runtime service's other steps, each sent as its action
    fun stop(): Boolean = startRuntimeService(context, "com.example.andcode.local.STOP")

    fun restart(): Boolean = startRuntimeService(context, "com.example.andcode.local.RESTART")

    fun installAndStart(): Boolean = startRuntimeService(context, "com.example.andcode.local.INSTALL_AND_START")

    fun update(): Boolean = startRuntimeService(context, "com.example.andcode.local.UPDATE")

    fun rollback(): Boolean = startRuntimeService(context, "com.example.andcode.local.ROLLBACK")

    fun reinstall(): Boolean = startRuntimeService(context, "com.example.andcode.local.REINSTALL")

    fun installFullDevelopmentTools(): Boolean = startRuntimeService(context, "com.example.andcode.local.INSTALL_FULL_DEVELOPMENT_TOOLS")

    fun delete(): Boolean = startRuntimeService(context, "com.example.andcode.local.DELETE")
}
