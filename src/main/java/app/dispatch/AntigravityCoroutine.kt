/*
 * Runs a health probe on the application's antigravity target, suspending until it returns.
 */
package app.dispatch

import com.dalvaro.andcode.AndCodeApplication

suspend fun antigravityCoroutine(application: AndCodeApplication) {
    application.antigravityTarget.probeHealth()
}
