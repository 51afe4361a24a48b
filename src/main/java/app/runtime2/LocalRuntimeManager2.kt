/*
 * The names the rollback report (ReportFailureContinuation) gives the local runtime's manager and
 * its updater connection.
 */
package app.runtime2

typealias LocalRuntimeManager2 = LocalRuntimeManager

typealias RuntimeConnectionStore = RuntimeConnection
