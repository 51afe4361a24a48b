/*
 * Passes the application's preference flow and TimeRange(2, null) to collectLatest, and returns when
 * that call returns.
 */
package app.di

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.flow.collectLatest

suspend fun AndCodeApplication.startupCoroutine() {
    val startScreenFlow = preferences().flow
    val element = TimeRange(2, null)
    startScreenFlow.collectLatest(element)
}
