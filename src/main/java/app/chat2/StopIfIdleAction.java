/*
 * Coroutine body that reads the Compose state and, when it holds a non-null value whose b() check
 * returns true, passes the view model and that same state to ChatUtilsKt.handleJob. Nothing in it
 * suspends, so one invokeSuspend call runs it to the end.
 */
package app.chat2;

import kotlinx.coroutines.Job;
import androidx.compose.runtime.MutableState;
import app.chat.ChatViewModel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Hands the view model and the held value's state to the chat helper when that value passes its check. */
public final class StopIfIdleAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MutableState state;

    public final ChatViewModel viewModel;

    public StopIfIdleAction(
            Continuation   continuation,
            MutableState   state,
            ChatViewModel  viewModel
    ) {
        super(2, continuation);
        this.state = state;
        this.viewModel = viewModel;
    }

    @Override
    public Continuation create(
            Object       value,
            Continuation continuation
    ) {
        return new StopIfIdleAction(continuation, state, viewModel);
    }

    @Override
    public Object invoke(
            Object value,
            Object continuation
    ) {
        // Each run goes through create, so the captured state and view model are shared between
        // runs but the continuation is new each time.
        return ((StopIfIdleAction) create(value, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object coroutineSuspended) {

        ResultKt.throwOnFailure(coroutineSuspended);
        var value = (Job) state.getValue();
        // A null value or a false check leaves everything untouched; the cast above also requires
        // the state to hold a Job or null.
        if (value != null && value.isActive()) {
            ChatUtilsKt.handleJob(viewModel, state);
        }
        return Unit.INSTANCE;
    }

}
