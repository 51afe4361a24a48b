/*
 * Wraps one target object so it can serve as a shell runner, an OkHttp listener or event-source
 * factory, an observer remover, or a one-argument callback. Each member casts the target to the
 * type it needs, and a mismatch throws ClassCastException. Only accept reads kind, so the other
 * members behave the same for any kind.
 */
package app.dispatch

import android.widget.Toast
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.feature.widget.QuickInputActivity
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.asFactory
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import app.runtime2.LocalCommandResult
import app.runtime2.RuntimeCommandRunner
import app.runtime2.ShellRunner
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.Snapshot

/**
 * Adapts [target] to a shell runner, an OkHttp event listener or event source
 * factory, an apply observer handle, or a result callback chosen by [kind].
 */
internal class ListenerAdapter(
    private val kind: Int,
    private val target: Any,
) : ShellRunner, EventListener.Factory, EventSource.Factory {
    override fun executeCommand(
        timeoutMs: Long,
        command: String,
    ): LocalCommandResult {
        // Runs the command through the application's command runner with its defaults, so the
        // target must be the application here.
        return (target as AndCodeApplication).runtimeCommandRunner().executeWithDefaults(command, timeoutMs)
    }

    /** Removes the first registration of [target] from the apply observers. */
    fun unregisterObserver() {
        @Suppress("UNCHECKED_CAST")
        val observer = target as (Set<Any>, Snapshot) -> Unit
        // This body is Compose's own apply-observer handle (R8 merged it here); the list and its lock
        // are private to Compose. Through the public API: the handle of a second registration
        // removes the first one (`applyObservers - observer` drops the first match, under the lock).
        Snapshot.registerApplyObserver(observer).dispose()
    }

    fun accept(value: Any?) {
        // Kind 2 passes value unchanged to the function held in the target's value property and
        // skips the toast path.
        if (kind == 2) {
            @Suppress("UNCHECKED_CAST")
            ((target as State<*>).value as (Any?) -> Any?).invoke(value)
            return
        }
        // Every other kind expects a Boolean result and a quick-input activity. Success shows a
        // launched message and closes the activity, while failure shows an error message and keeps
        // it open so the input can be sent again.
        val success = value as Boolean
        val activity = target as QuickInputActivity
        if (success) {
            Toast
                .makeText(
                    activity,
                    activity.getString(com.dalvaro.andcode.R.string.code_continue_launched),
                    Toast.LENGTH_SHORT,
                ).show()
            activity.finish()
        } else {
            Toast
                .makeText(
                    activity,
                    activity.getString(com.dalvaro.andcode.R.string.chat_smart_failed),
                    Toast.LENGTH_SHORT,
                ).show()
        }
    }

    override fun create(call: Call): okhttp3.EventListener =
        (target as okhttp3.EventListener).asFactory().create(call)

    /**
     * Here the target must be an OkHttpClient.
     */
    override fun newEventSource(
        request: Request,
        listener: EventSourceListener,
    ): EventSource = EventSources.createFactory(target as OkHttpClient).newEventSource(request, listener)
}
