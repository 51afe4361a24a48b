/*
 * Outcome families of the local runtime's update work besides UpdateState: the name AlreadyLatest
 * gives it, and what a release check found (UpToDate, Available). Each case lives in a file of
 * its own.
 */
package app.runtime2

/** [UpdateState] (how the last update operation ended) under the name AlreadyLatest uses. */
typealias UpdateStatus = UpdateState

/** What a check for a newer local-runtime release found. */
sealed interface ReleaseStatus
