/*
 * Callable object that pairs a RuntimeStatus with a Boolean.
 */
package app.runtime2

import app.runtime.RuntimeStatus

private data object PairConstructorRef2 {
    operator fun invoke(p1: RuntimeStatus, p2: Boolean): Pair<RuntimeStatus, Boolean> = Pair(p1, p2)
}
