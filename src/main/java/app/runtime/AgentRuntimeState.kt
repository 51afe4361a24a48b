/*
 * The state of an agent runtime as the local runtime's lifecycle reports it: the runtime status
 * events (starting, ready, stopping, stopped, failed, error).
 */
package app.runtime

typealias AgentRuntimeState = RuntimeStatus
