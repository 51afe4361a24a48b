/*
 * How starting something ended; StartFailed is the failed outcome with its description.
 */
package app.runtime2

interface StartOutcome
