/*
 * The local runtime as a finished lifecycle step (a start, an update or its rollback) leaves it:
 * its status event.
 */
package app.runtime2

typealias LocalRuntimeContainer = app.runtime.AgentRuntimeState
