/*
 * Applies one callback value according to the fixed kind: kind 0 retitles the active session, and
 * every other kind saves a FingerprintStep profile.
 */
package app.chat2

import app.workspace.ConnectionViewModel
import app.workspace.FingerprintStep

internal class FormActionHandler(
    private val kind: Int,
    private val owner: ConnectionViewModel,
) : Function1<Any?, Unit> {
    /** The order the workspace screen builds it in. */
    constructor(owner: ConnectionViewModel, kind: Int) : this(kind, owner)

    override fun invoke(value: Any?) {
        when (kind) {
            // Does nothing when there is no active session; the value must be a String, or the
            // cast throws.
            0 -> owner.activeSession?.applyTitle((value as String), null)
            // Kind 1 saves with true; any other kind saves with false.
            1 -> owner.saveProfile((value as FingerprintStep), true)
            else -> owner.saveProfile((value as FingerprintStep), false)
        }
    }
}
