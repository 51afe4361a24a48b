/*
 * Releases the connection held in a shared AtomicReference through the client's releaseSession
 * when invoked with a Throwable.
 */
package app.runtime2

import java.util.concurrent.atomic.AtomicReference

internal class ReleaseRefCallback(
    private val reference: AtomicReference<ActiveConnection?>,
    private val owner: AcpClient,
    private val kind: Int,
) : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        // Both branches act the same, so kind has no effect, and a null reference releases
        // nothing.
        when (kind) {
            0 -> {
                val ref = reference.get()
                if (ref != null) {
                    owner.releaseSession(ref)
                }
            }

            else -> {
                val ref = reference.get()
                if (ref != null) {
                    owner.releaseSession(ref)
                }
            }
        }
    }
}
