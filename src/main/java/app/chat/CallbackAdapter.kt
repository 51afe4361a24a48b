/*
 * Routes values from a flow to one of two handlers, chosen by kind. Kind 0 treats the captured
 * ChatViewModel as the receiver of chat events: it filters each event by the open session id,
 * buffers streamed message parts and merges them into the UI state. Any other kind treats the
 * captured ProcessTerminalSession as the receiver of terminal output and sends a queued command
 * once output arrives. equals and hashCode go through the function delegate, so two adapters for
 * the same receiver and handler compare equal.
 */
package app.chat

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.sessionIdOrNull
import app.events.EvictionIndex
import app.session.ChatFilterFunction
import app.workspace.TerminalSession as ProcessTerminalSession
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CallbackAdapter(val capture: ViewModel, val kind: Int) : FlowCollector<Any?>, FunctionAdapter {

	/**
	 * The delegate names the receiver and handler method, so equality depends on what is wrapped
	 * and not on which adapter instance wraps it.
	 */
	override fun getFunctionDelegate(): Function<*> =
		when (kind) {
			0 -> AdaptedFunctionReference(2, capture as ChatViewModel, ChatViewModel::class.java, "handleEvent", "handleEvent(Lcom/example/andcode/core/api/OpenCodeEvent;)V", 4)
			else -> AdaptedFunctionReference(2, capture as ProcessTerminalSession, ProcessTerminalSession::class.java, "receive", "receive(Ljava/lang/String;)V", 4)
		}

	override fun equals(other: Any?): Boolean =
		when (kind) {
			// Both branches are identical: the other object matches if it is also a collector and
			// adapter whose delegate is equal.
			0 -> other is FlowCollector<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
			else -> other is FlowCollector<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
		}

	/**
	 * The casts fix the contract: kind 0 expects events and a ChatViewModel, any other kind
	 * expects strings and a terminal session, and a mismatch throws ClassCastException.
	 */
	override suspend fun emit(value: Any?) {
		when (kind) {
			0 -> {
				(capture as ChatViewModel).handleEvent(value as OpenCodeEvent)
			}
			else -> {
				val str = value as String
				val terminal = capture as ProcessTerminalSession
				// Every output string updates the terminal state before any queued command is
				// considered.
				terminal.updateState(ChatFilterFunction(str, 12))
				val lock = terminal.lock
				// The command is taken and cleared under the lock, so it is sent at most once even
				// with concurrent output. With nothing queued, emit returns here.
				val (cmd, connection) = synchronized(lock) {
					val pending = terminal.pendingCommand ?: return
					terminal.pendingCommand = null
					pending to terminal.connection
				}
				// Sending happens outside the lock, and a carriage return is added to the command.
				connection?.sendText("$cmd\r")
			}
		}
	}

	/**
	 * Built from the delegate, so it agrees with equals.
	 */
	override fun hashCode(): Int =
		when (kind) {
			0 -> getFunctionDelegate().hashCode()
			else -> getFunctionDelegate().hashCode()
		}
}
