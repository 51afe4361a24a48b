/*
 * At app start, syncs the auto-start state through DocumentScreen using the local runtime
 * installer's metadata snapshot. It then launches ServiceStarter on an IO scope and returns
 * Unit as the initializer's result without waiting for that coroutine.
 */
package com.dalvaro.andcode.startup

import android.content.Context
import androidx.startup.Initializer
import app.inbox.DocumentScreen
import app.session2.ServiceStarter
import com.dalvaro.andcode.AndCodeApplication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RuntimeAutoStartInitializer : Initializer<Any> {
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context): Any {
        val app = context.applicationContext as AndCodeApplication
        val adbConnector = app.localRuntimeInstaller
        // The snapshot goes in as a function reference, so DocumentScreen reads the metadata when
        // it calls it rather than receiving a value fixed here.
        DocumentScreen.syncAutoStart(app, adbConnector::installedMetadataSnapshot)
        val startScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // An empty holder shared with ServiceStarter inside the coroutine, together with the scope
        // itself, so that code can launch further work in the same scope.
        val lockReason: Ref.ObjectRef<Any?> = Ref.ObjectRef()

        startScope.launch {
            ServiceStarter(
                application = app,
                scope = startScope,
                resultRef = lockReason,
            )()
        }
        val startHandle = lockReason.element

        return Unit
    }
}
