package routes

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope

/**
 * The environment screen's start task (ServiceProvider case 15): brings the wireless-debugging link
 * back on its saved port; a failure leaves the link's state as it is.
 */
fun EnvironmentTask(application: AndCodeApplication, continuation: Any?): suspend CoroutineScope.() -> Unit = {
    runCatching { application.nsdRegistrar.checkAndRegister() }
}
