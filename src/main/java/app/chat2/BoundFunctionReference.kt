/*
 * Bound function references to the inbox view model's actions, as the inbox route remembers them: [selector] picks the
 * method; owner, name and signature only describe the reference.
 */
package app.chat2

import app.inbox.InboxChat
import app.inbox.InboxViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** No-argument actions: 6 markAllRead, 7 consumeFailure. */
class BoundFunctionReference0(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int,
    @JvmField val selector: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    override fun invoke(): Any? {
        val viewModel = receiver as InboxViewModel
        when (selector) {
            6 -> viewModel.markAllRead()
            else -> viewModel.consumeFailure()
        }
        return Unit
    }
}

/** Actions on one session row: 10 stop, 11 markRead. */
class BoundFunctionReference1(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int,
    @JvmField val selector: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val viewModel = receiver as InboxViewModel
        when (selector) {
            10 -> viewModel.stop(p1 as InboxChat)
            else -> viewModel.markRead(p1 as InboxChat)
        }
        return Unit
    }
}
