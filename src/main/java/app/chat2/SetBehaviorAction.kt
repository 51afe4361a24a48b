/*
 * Publishes the id of the Behavior in the behavior holder to ChatViewModel's behaviorFlow. invoke
 * builds a fresh copy with create, runs invokeSuspend on it once and returns Unit whatever
 * that call returns.
 */
package app.chat2

import app.chat.ChatViewModel
import behavior.Behavior
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

internal class SetBehaviorAction(
    continuation: Continuation<Any?>?,
    behavior: MutableState<Any?>,
    val chatViewModel: ChatViewModel
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    val behavior: State<Any?> = behavior

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The copy shares the same holder and view model; the cast back to MutableState<Any?> holds because the
        // field was assigned from one.
        return SetBehaviorAction(completion as Continuation<Any?>, behavior as MutableState<Any?>, chatViewModel)
    }

    override fun invoke(o: Any?, o1: Any?): Any {
        val action = create(o as CoroutineScope, o1 as Continuation<Any?>) as SetBehaviorAction
        val unit = Unit
        action.invokeSuspend(Result.success(unit))
        return unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        // The holder must contain a Behavior; any other value fails the cast.
        val behaviorId = (behavior.value as Behavior).id
        val behaviorFlow: MutableStateFlow<Any?> = chatViewModel.behaviorFlow
        // Publish the selected behavior id
        behaviorFlow.value = behaviorId
        return Unit
    }
}
