/*
 * Helpers over the API models that choose a default agent, detect abort errors and pull the
 * session id out of a stream event.
 */
package com.dalvaro.andcode.core.api

val AbortErrorNames = setOf("MessageAbortedError", "AbortError")
private const val INTERRUPTED_FIBERS_MESSAGE = "All fibers interrupted without error"

/**
 * Returns the name of the first selectable agent in list order, or null if none qualify.
 */
fun List<OpenCodeAgent>.defaultAgentName(): String? =
    selectablePrimaryAgents()
        .firstOrNull()
        ?.name

/**
 * An agent with no mode counts as primary. A hidden flag of null or false keeps the agent.
 */
fun List<OpenCodeAgent>.selectablePrimaryAgents(): List<OpenCodeAgent> =
    filter { agent -> agent.mode == null || agent.mode == "primary" || agent.mode == "all" }
        .filterNot { agent -> agent.hidden == true }

/**
 * Matches on a known abort name or the interruption text. A null message alone never matches.
 */
fun isAbortError(
    name: String?,
    message: String?,
): Boolean = name in AbortErrorNames || (message?.contains(INTERRUPTED_FIBERS_MESSAGE) == true)

fun OpenCodeEvent.sessionIdOrNull(): String? =
    when (this) {
        is OpenCodeEvent.MessageUpdated -> info.sessionId
        is OpenCodeEvent.MessagePartUpdated -> part.sessionId
        is OpenCodeEvent.MessagePartDelta -> sessionId
        is OpenCodeEvent.PermissionAsked -> request.sessionId
        is OpenCodeEvent.PermissionReplied -> sessionId
        is OpenCodeEvent.QuestionAsked -> request.sessionId
        is OpenCodeEvent.QuestionReplied -> sessionId
        is OpenCodeEvent.SessionIdle -> sessionId
        is OpenCodeEvent.SessionCreated -> session.id
        is OpenCodeEvent.SessionUpdated -> session.id
        is OpenCodeEvent.SessionStatusChanged -> sessionId
        is OpenCodeEvent.SessionError -> sessionId
        // Connection events and unrecognized events carry no session, so they yield null.
        OpenCodeEvent.ServerConnected,
        is OpenCodeEvent.Unknown,
        -> null
    }
