/*
 * Passes each state of the host manager's flow to a ChatUpdateAction until collection ends.
 */
package app.runtime2

class DeferredStopTask(
    private val owner: AntigravityController,
) {

    suspend fun run() {
        owner.store.host.manager.stateFlow.collect(ChatUpdateAction(13, owner))
    }
}
