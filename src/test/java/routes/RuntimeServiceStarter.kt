package routes

import android.app.Application
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Hands LocalRuntimeService the start commands [app]'s screens sent, as the system does; a service that stopped itself is made anew. */
class RuntimeServiceStarter(private val app: Application) {
    private var service: ServiceController<LocalRuntimeService>? = null
    private var startId = 0

    fun deliver() {
        val started = shadowOf(app)
        while (true) {
            val intent = started.nextStartedService ?: return
            service?.takeIf { shadowOf(it.get()).isStoppedBySelf }?.let { it.destroy(); service = null }
            val controller = service ?: Robolectric.buildService(LocalRuntimeService::class.java, intent).create().also { service = it }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
    }

    fun destroy() {
        service?.destroy()
    }
}
