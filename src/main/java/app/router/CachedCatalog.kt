/*
 * A collector of the local runtime manager's public state, built by ServiceStarter with kind 9:
 * the runtime auto-start at app start. The first state it sees decides: an installed runtime that
 * is still stopped gets its foreground service started, once, in the given scope; the launched job
 * (or the first state) stays in the shared holder, so a later stop by the user starts nothing.
 */
package app.router

import app.runtime.RuntimeStatus
import app.runtime.RuntimeStoppedEvent
import com.dalvaro.andcode.AndCodeApplication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class CachedCatalog(
    private val application: AndCodeApplication,
    private val scope: CoroutineScope,
    private val resultRef: Ref.ObjectRef<Any?>,
    private val kind: Int,
) : FlowCollector<RuntimeStatus> {
    override suspend fun emit(value: RuntimeStatus) {
        when (kind) {
            9 -> {
                if (resultRef.element != null) return
                resultRef.element = value
                if (value is RuntimeStoppedEvent && application.localRuntimeInstaller.installedMetadataSnapshot() != null) {
                    resultRef.element = scope.launch { application.localRuntimeLauncher.hasStartIntent() }
                }
            }
        }
    }
}
