/*
 * Passes every result from the active chat session's event flow on to the given collector, and
 * suspends until that flow completes.
 */
package app.session

import app.session.ActiveChatSession
import kotlinx.coroutines.flow.FlowCollector
import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.coroutines.flow.emitAll

class SessionMonitorEvents(private val provider: ActiveChatSession) {
  suspend operator fun invoke(collector: FlowCollector<OpenCodeEvent>) {
    collector.emitAll(provider.events())
  }
}
