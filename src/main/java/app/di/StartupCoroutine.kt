/*
 * Passes the application's preference flow and TimeRange(2, null) to c4.l_2.l, and returns when
 * that call returns.
 */
package app.di

import com.dalvaro.andcode.AndCodeApplication

suspend fun AndCodeApplication.startupCoroutine() {
    val startScreenFlow = preferences().flow
    val element = TimeRange(2, null)
    c4.l_2.l(startScreenFlow, element)
}
