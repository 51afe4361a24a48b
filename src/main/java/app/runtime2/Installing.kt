/*
 * Installing marker state carrying optional numeric progress and step text.
 */
package app.runtime2

data class Installing(
    val progress: Float?,
    val step: String?,
) : ServiceMarker

/** The Codex install state's name where its progress callbacks set it (SessionCallback, AgentCoordinator). */
typealias InstallingState = Installing
