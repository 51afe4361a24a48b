/*
 * Suspends on the application's refresh and returns whatever that call yields.
 */
package app.dispatch

import com.dalvaro.andcode.AndCodeApplication

suspend fun toggleCoroutine(enabled: Boolean, application: AndCodeApplication) =
    application.refresh()
