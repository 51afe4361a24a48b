/*
 * Forwards the application, scope and result reference into a CachedCatalog, which acts as the
 * flow collector. Because invoke is declared to return Nothing, it ends only through cancellation
 * or a thrown exception.
 */
package app.session2

import app.router.CachedCatalog
import com.dalvaro.andcode.AndCodeApplication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Collect the runtime manager's public state for good, handing each value to a
 * [CachedCatalog] collector.
 */
internal class ServiceStarter(
    private val application: AndCodeApplication,
    private val scope: CoroutineScope,
    private val resultRef: Ref.ObjectRef<Any?>,
) {
    suspend operator fun invoke(): Nothing {
        val manager = application.runtimeManager
        val cache = CachedCatalog(application, scope, resultRef, 9)
        manager.publicState.collect(cache)
    }
}
