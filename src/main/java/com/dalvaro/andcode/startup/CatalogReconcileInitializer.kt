/*
 * Runs at app startup with no initializer dependencies. It casts the application context to
 * AndCodeApplication and launches ProviderSyncLauncher on an IO coroutine, so create returns
 * without waiting for that work.
 */
package com.dalvaro.andcode.startup

import android.content.Context
import androidx.startup.Initializer
import app.session2.ProviderSyncLauncher
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CatalogReconcileInitializer : Initializer<Unit> {
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context) {
        val app = context.applicationContext as AndCodeApplication
        // SupervisorJob keeps a failure in the launched child from cancelling this scope. The
        // scope is a local value, so no lifecycle owns or cancels it.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope.launch {
            ProviderSyncLauncher(app).run()
        }
    }
}
