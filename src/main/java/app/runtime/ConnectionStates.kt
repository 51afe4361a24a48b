/*
 * The connection states a chat's availability check (app.runtime2.SessionAvailabilityCheck) sets and keeps, under
 * the names it reads them by: they are the backend's AgentConnectionState values.
 */
package app.runtime

typealias StartingConnectionState = app.backend.AgentConnectionState.Starting

typealias BusyConnectionState = app.backend.AgentConnectionState.Busy
