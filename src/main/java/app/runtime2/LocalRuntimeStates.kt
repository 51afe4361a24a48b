/*
 * The outcome families of the local runtime's update work: how the last update operation ended
 * (UpdatedRange, AlreadyLatest, UpdateSkipped, RolledBackState, RollbackFailedRestored,
 * AutomaticRollback, and the operation's Failed case), and what a release check found (UpToDate,
 * Available). Each case lives in a file of its own.
 */
package app.runtime2

/** How the local runtime's last update operation ended; the runtime screen shows it. */
sealed interface UpdateState

/** [UpdateState] under the name AlreadyLatest uses. */
typealias UpdateStatus = UpdateState

/** What a check for a newer local-runtime release found. */
sealed interface ReleaseStatus
