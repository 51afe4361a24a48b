/*
 * The local-runtime route's start: reads what is installed and follows the adb link, for as long
 * as the route is shown (the LaunchedEffect's coroutine ends with it).
 */
package routes

import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName", "UNUSED_PARAMETER")
fun RouteEffect(actions: RuntimeScreenActions, continuation: Any?): suspend CoroutineScope.() -> Unit = { actions.load() }
