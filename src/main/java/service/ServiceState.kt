/* The chat scaffold's setup dialog reads the local runtime service's status (AndCodeApplication.serviceMonitor) by these names. */
package service

typealias ServiceState = app.runtime.RuntimeStatus

/** The runtime service is up and answering. */
typealias RunningServiceState = app.runtime.RuntimeReadyEvent
