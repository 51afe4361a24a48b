/*
 * The session backend's id, name and kind in the call form the chat view model uses.
 */
package app.chat

import app.session.BackendType
import app.session.SessionRepository

/** The id of the runtime behind the backend. */
fun SessionRepository.runtimeId(): String = id

/** The backend's name as the chat header shows it. */
fun SessionRepository.displayName(): String = displayName

/** The backend's kind: the agent behind it. */
fun SessionRepository.backendType(): BackendType? = agent
