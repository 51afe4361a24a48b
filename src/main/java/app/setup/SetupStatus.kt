/*
 * The local runtime's setup status as the setup card shows it: the state the runtime setup publishes.
 */
package app.setup

typealias SetupStatus = app.runtime.AgentRuntimeState
