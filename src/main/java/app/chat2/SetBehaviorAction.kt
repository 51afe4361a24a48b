/*
 * Publishes the id of the Behavior in the behavior holder to ChatViewModel's behaviorFlow. invoke
 * builds a fresh copy with create, runs invokeSuspend on it once and returns A3.A_2.a whatever
 * that call returns.
 */
package app.chat2

import app.chat.ChatViewModel
import behavior.Behavior

class SetBehaviorAction(
    continuation: F3.d_2?,
    behavior: S.Z_2,
    val chatViewModel: ChatViewModel
) : H3.i_2(2, continuation), O3.e_2 {
    val behavior: S.V0_2 = behavior

    override fun create(value: Any?, completion: F3.d_2): F3.d_2 {
        // The copy shares the same holder and view model; the cast back to S.Z_2 holds because the
        // field was assigned from one.
        return SetBehaviorAction(completion, behavior as S.Z_2, chatViewModel)
    }

    override fun invoke(o: Any?, o1: Any?): Any {
        val action = create(o as Z3.B_2, o1 as F3.d_2) as SetBehaviorAction
        val unit = A3.A_2.a
        action.invokeSuspend(unit)
        return unit
    }

    override fun invokeSuspend(result: Any?): Any? {
        g3.b_2.I(result)
        // The holder must contain a Behavior; any other value fails the cast.
        val behaviorId = (behavior.value as Behavior).id
        val behaviorFlow: c4.c0_2 = chatViewModel.behaviorFlow
        // Publish the selected behavior id
        behaviorFlow.m(null, behaviorId)
        return A3.A_2.a
    }
}
