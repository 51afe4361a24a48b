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
}
