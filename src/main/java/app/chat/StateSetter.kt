package app.chat

import androidx.compose.runtime.MutableState

/** Callback that stores each value it receives in this state. */
internal fun <T : Any> MutableState<T>.setter(): (T) -> Unit = { value = it }
