/*
 * Checks PendingRequests, which runs a session action through a handler on the given scope and
 * keeps the session id in its ids state while the action runs. A second submit for an id that is
 * already pending is ignored. The three callbacks are the handler, onSuccess with id and action,
 * and onFailure with id, action and the thrown error. A StandardTestDispatcher holds the work
 * until advanceUntilIdle, so the pending state can be seen mid-flight.
 */
package app.chat2

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PendingRequestsTest {
    @Test
    fun aPendingIdIsNotSubmittedTwiceAndIsClearedWhenDone() {
        val scope = TestScope(StandardTestDispatcher())
        // The gate keeps every handler suspended until it is completed.
        val gate = CompletableDeferred<Unit>()
        val handled = mutableListOf<SessionAction>()
        val done = mutableListOf<Pair<String, SessionAction>>()
        // The handler answers true for a request that is dropped (here every delete): onSuccess doesn't run for it.
        val requests = PendingRequests(scope, { action -> handled += action; gate.await(); action == SessionAction.DELETE },
            { id, action -> done += id to action }, { _, _, _ -> })
        requests.submit("s1", SessionAction.ARCHIVE)
        // s1 is already pending with ARCHIVE, so this DELETE is dropped.
        requests.submit("s1", SessionAction.DELETE)
        requests.submit("s2", SessionAction.DELETE)
        scope.advanceUntilIdle()
        // Both ids stay pending while their handlers wait at the gate.
        assertEquals(setOf("s1", "s2"), requests.ids.value)
        gate.complete(Unit)
        scope.advanceUntilIdle()
        // Only s1's ARCHIVE and s2's DELETE reach the handler.
        assertEquals(listOf(SessionAction.ARCHIVE, SessionAction.DELETE), handled)
        // s2's DELETE made the handler return true, so onSuccess ran only for s1.
        assertEquals(listOf("s1" to SessionAction.ARCHIVE), done)
        // Ids are freed once their handler finishes, whether or not onSuccess ran.
        assertTrue(requests.ids.value.isEmpty())
    }

    @Test
    fun aFailureReachesOnFailureWithItsActionAndFreesTheId() {
        val scope = TestScope(StandardTestDispatcher())
        val failures = mutableListOf<Triple<String, SessionAction, String?>>()
        // The handler throws IllegalStateException with the message server gone.
        val requests = PendingRequests(scope, { error("server gone") }, { _, _ -> },
            { id, action, error -> failures += Triple(id, action, error.message) })
        requests.submit("s2", SessionAction.DELETE)
        scope.advanceUntilIdle()
        // onFailure receives the id, the action and the exception's message.
        assertEquals(listOf(Triple("s2", SessionAction.DELETE, "server gone")), failures)
        // A failure also frees the id.
        assertTrue(requests.ids.value.isEmpty())
    }
}
