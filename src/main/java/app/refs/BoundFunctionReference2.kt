package app.refs

import app.inbox.InboxChat
import app.inbox.InboxViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to a two-argument inbox action ([selector] 11: reply to a session row with a text). */
class BoundFunctionReference2(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int,
    @JvmField val selector: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        (receiver as InboxViewModel).reply(p1 as InboxChat, p2 as String)
        return Unit
    }
}
