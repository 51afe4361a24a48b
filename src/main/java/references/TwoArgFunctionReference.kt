/*
 * Bound two-argument references to view model methods; kind 25 is the terminal session's open
 * (columns, rows), which the terminal screen calls once it knows its size.
 */
package references

import app.workspace.TerminalViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

class TwoArgFunctionReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Int, Int) -> Any? {

    override fun invoke(p1: Int, p2: Int): Any? {
        when (kind) {
            25 -> (receiver as TerminalViewModel).open(p1, p2)
        }
        return Unit
    }
}
