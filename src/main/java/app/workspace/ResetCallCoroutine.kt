/*
 * Passes the delay in milliseconds to the owner's reset from a suspending context.
 */
package app.workspace

import calls.CallOwner

internal suspend fun resetCallCoroutine(owner: CallOwner, delayMs: Int) {
    owner.reset(delayMs)
}
