/*
 * The chat view model's handler of one server event, which the event stream collector
 * (CallbackAdapter kind 0) hands on: it filters each event by the open session id, buffers
 * streamed message parts and merges them into the UI state, and follows permissions, questions,
 * the session's status, errors and title.
 */
package app.chat

import app.chat.mapping.toMessagePart
import app.events.EvictionIndex
import androidx.lifecycle.viewModelScope
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.sessionIdOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal suspend fun ChatViewModel.handleEvent(event: OpenCodeEvent) {
				val vm = this

				val state = vm.uiState
				val openSessionId = state.value.sessionId
				// Activity is touched only while a session is open and the event carries that same
				// session id.
				if (openSessionId != null && event.sessionIdOrNull() == openSessionId && EvictionIndex.countsAsActivity(event)) {
					vm.touchActivity()
				}

				// A reconnect clears any error and, unless a single message is selected, reloads
				// the session's messages and polls its status. Returning here keeps
				// ServerConnected out of every branch below.
				if (event == OpenCodeEvent.ServerConnected) {
					state.update { it.copy(isConnected = true, error = null) }
					val session = state.value.sessionId
					val activeBackend = vm.backend
					if (session != null && activeBackend != null && vm.selectedMessageId == null) {
						vm.viewModelScope.launch { SessionMessagesLoader(activeBackend, session, vm).load() }
						vm.pollSessionStatus(session)
					}
					vm.clearCompletedDrafts()
					return
				}

				val roles = vm.messageRoles

				// Roles are recorded only for the open session, so the user-role check on parts
				// below can drop user messages.
				if (event is OpenCodeEvent.MessageUpdated) {
					if (event.info.sessionId == openSessionId) roles[event.info.id] = event.info.role

				}

				val pendingParts = vm.pendingPartIds

				if (event is OpenCodeEvent.MessagePartUpdated) {
					val eventPart = event.part
					if (eventPart.sessionId != openSessionId) return
					// Example: a part with no messageId and id "p1" is filed under message "p1",
					// and pid below also becomes "p1".
					val mid = eventPart.messageId ?: eventPart.id ?: return  // without a message ID, the part ID stands in as message ID
					if (roles[mid] == "user") return  // parts of user messages are skipped

					val pid = eventPart.id ?: mid
					var part = toMessagePart(eventPart, mid) ?: return

					// With a message selected, only the part whose id equals it counts. Its
					// SubmitEvent detail rebuilds the whole message list, and isRunning follows
					// whether the status is STARTED.
					if (vm.selectedMessageId != null) {
						if (pid != vm.selectedMessageId) return

						val detail = (part as? ToolCall)?.run
						if (detail is SubmitEvent) {
							state.update { it.copy(messages = ChatMessageRenderer.buildChatItems(detail), isRunning = detail.status == SubmitStatus.STARTED, awaitingResponse = false) }
						}
						return
					}

					// Parts are buffered per message in insertion-ordered maps keyed by part id. A
					// tool call with details skips the buffer only when nothing is buffered yet
					// for its message.
					if (pendingParts.containsKey(mid) || part !is ToolCall || part.run == null) {
						val pm = pendingParts.getOrPut(mid) { linkedMapOf() }
						// A blank text in the update does not replace text already accumulated for the part
						val prevPart = pm[pid]
						// Example: the buffer holds StreamingTextPart "Hello" and the update
						// brings "". The buffered part is kept. A blank Reasoning instead takes
						// over "Hello" through withText.
						if (prevPart is StreamingTextPart) {
							if (part is StreamingTextPart && part.text.isBlank() && !prevPart.text.isBlank()) {
								part = prevPart
							} else if (part is Reasoning && part.text.isBlank() && !prevPart.text.isBlank()) {
								part = part.withText(prevPart.text)
							}
						} else if (prevPart is Reasoning && (((part is Reasoning && part.text.isBlank()) || (part is StreamingTextPart && part.text.isBlank())) && !prevPart.text.isBlank())) {
							part = prevPart
						}
						pm[pid] = part
						vm.updateMessageParts(mid, pm.values.toList())
						return
					}

					// A tool call with details is written directly into the already rendered message

					var finished = false
					// Replaces the part with the same id in the rendered message, or appends it. A
					// missing or placeholder message leaves the state as it was, and finished
					// stays false.
					state.update { ui ->
						val idx = ui.messages.indexOfFirst { it.id == mid }
						val msg = ui.messages.getOrNull(idx)
						if (msg == null || msg.isPlaceholder) ui else {
							val partIdx = msg.parts.indexOfFirst { it.id() == pid }
							val parts = msg.parts.toMutableList()
							if (partIdx >= 0) parts[partIdx] = part else parts.add(part)
							finished = true
							val mutableMessages = ui.messages.toMutableList()
							mutableMessages[idx] = msg.copy(parts = parts)
							ui.copy(messages = mutableMessages)
						}
					}
					if (finished) {
						return
					}


					// The message is not rendered yet, so the tool call is buffered under the same
					// blank-text rules as above.
					val pm = pendingParts.getOrPut(mid) { linkedMapOf() }
					var existing = pm[pid]
					if (existing is StreamingTextPart) {
						if (part is StreamingTextPart && part.text.isBlank() && !existing.text.isBlank()) {
							part = existing
						} else if (part is Reasoning && part.text.isBlank() && !existing.text.isBlank()) {
							part = part.withText(existing.text)
						}
					} else if (existing is Reasoning) {
						if ((part is Reasoning && part.text.isBlank() || (part is StreamingTextPart && part.text.isBlank())) && !existing.text.isBlank()) {
							part = existing as Part
						}
					}

					pm[pid] = part
					vm.updateMessageParts(mid, pm.values.toList())
					return
				}

				if (event is OpenCodeEvent.MessagePartDelta && vm.selectedMessageId == null) {
					// && binds tighter than ||, so the delta is dropped when the session differs
					// or when the field is neither "text" nor "reasoning".
					if (event.sessionId != openSessionId || event.field != "text" && event.field != "reasoning") return

					vm.connectionMonitor.recordStreamText(event.delta)

					val pm = pendingParts.getOrPut(event.messageId) { linkedMapOf() }
					val existing = pm[event.partId]
					// Example: buffered text "Hel" plus delta "lo" gives "Hello". With nothing
					// buffered, a new part starts from the delta. A buffered part of any other
					// type drops the delta.
					val newValue = when (existing) {
						is StreamingTextPart -> existing.copy(text = (existing.text + event.delta))
						is Reasoning -> existing.withText(existing.text + event.delta)
						null -> if (event.field == "reasoning") Reasoning(event.partId, event.delta) else StreamingTextPart(event.partId, event.delta)
						else -> return
					}
					pm[event.partId] = newValue
					vm.updateMessageParts(event.messageId, pm.values.toList())
					return
				} else if (event is OpenCodeEvent.PermissionAsked) {
					// Automatic fulfillment when Auto-Accept is enabled
					if (state.value.autoAcceptPermissions) {
						val activeBackend = vm.backend
						val request = event.request
						if (activeBackend != null) vm.viewModelScope.launch(block = PermissionAutoAccepter(activeBackend, request, vm, null))
					} else if (event.request.sessionId == openSessionId) {
						state.update { current ->
							val filtered = current.permissions.filter { it.id != event.request.id }
							current.copy(permissions = filtered + event.request, awaitingResponse = false)
						}
					}
				} else if (event is OpenCodeEvent.QuestionAsked) {
					if (event.request.sessionId != openSessionId) return

					// Requests already known to the view model are skipped
					if (event.request.id in vm.seenPartIds) return

					state.update { current ->
						val filtered = current.pendingQuestions.filter { it.request.id != event.request.id }
						// The question starts with one empty answer list per question it contains.
						current.copy(
							pendingQuestions = filtered + PendingQuestionUi(
								event.request,
								event.request.questions.map { emptyList() },
								false,
								null,
							),
							awaitingResponse = false,
						)
					}
				} else if (event is OpenCodeEvent.QuestionReplied) {
					if (event.sessionId != openSessionId) return
					// The view model is told before the question leaves the pending list.
					vm.onQuestionResolved(event.requestId)

					state.update { current ->
						val filtered = current.pendingQuestions.filter { it.request.id != event.requestId }
						current.copy(pendingQuestions = filtered)
					}
				} else if (event is OpenCodeEvent.PermissionReplied) {
					if (event.sessionId != openSessionId) return
					state.update { current ->
						val filtered = current.permissions.filter { it.id != event.requestId }
						current.copy(permissions = filtered)
					}
				} else if (event is OpenCodeEvent.SessionStatusChanged) {
					if (event.sessionId != openSessionId) return
					// busy and retry mark the session running and store any retry info, idle goes
					// through abort handling, and other statuses are ignored.
					when (event.status) {
						"busy", "retry" -> {
							vm.removeAbortedSession(event.sessionId)
							if (!state.value.isRunning) state.update { it.copy(isRunning = true) }
							if (event.retry != null) state.update { it.copy(runRetry = event.retry) }
						}
						"idle" -> vm.handleSessionAborted(event.sessionId)
					}
				} else if (event is OpenCodeEvent.SessionIdle) {
					if (event.sessionId != openSessionId) return
					// In the single-message view, idle only marks the view initialized and stops
					// the running flags, with no abort handling.
					if (vm.selectedMessageId != null) {
						vm.initialized = true
						state.update { it.copy(isRunning = false, awaitingResponse = false) }
						return
					}
					vm.handleSessionAborted(event.sessionId)
				} else if (event is OpenCodeEvent.SessionError) {
					// Aborts and errors for other sessions are ignored. An error with no session
					// id applies to the open session.
					if ((event.sessionId != null && event.sessionId != openSessionId) || event.isAbort()) return

					val sessionId = event.sessionId
					if (sessionId != null) vm.removeAbortedSession(sessionId)

					val message = event.message ?: "OpenCode session failed"

					state.update { it.copy(isRunning = false, awaitingResponse = false, error = message) }

					val kind = ErrorKind.classify(message)

					if (kind == CachedCatalog.TRANSIENT_CONNECTION) {
						vm.scheduleReconnect(5000L)
					}
				} else if (event is OpenCodeEvent.SessionUpdated && event.session.id == openSessionId) {
					// Blank or unchanged titles stop here, so onSessionCreated runs once for each
					// new title.
					if (event.session.title.isBlank() ||
						event.session.title == state.value.sessionTitle) return

					state.update { it.copy(sessionTitle = event.session.title) }
					vm.onSessionCreated()
				}
}
