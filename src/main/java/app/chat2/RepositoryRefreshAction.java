/*
 * Coroutine body whose only work is one call to the view model's applyDefaultModel. create copies
 * the captured view model into a fresh instance for each run, and invoke starts that instance with
 * Unit. Because the body never suspends, a run completes within that single invokeSuspend call.
 */
package app.chat2;

import app.chat.ChatViewModel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Applies the view model's default model. */
public final class RepositoryRefreshAction extends SuspendLambda
    implements Function2<Object, Object, Object> {

    public final ChatViewModel repository;

    public RepositoryRefreshAction(
            ChatViewModel repository,
            Continuation  continuation
    ) {
        super(2, continuation);
        this.repository = repository;
    }

    @Override
    public Continuation create(
            Object       value,
            Continuation continuation
    ) {
        return new RepositoryRefreshAction(repository, continuation);
    }

    @Override
    public Object invoke(
            Object value,
            Object continuation
    ) {
        return ((RepositoryRefreshAction) create(value, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object coroutineSuspended) {

        // A failed result passed in is rethrown here, before the view model is touched.
        ResultKt.throwOnFailure(coroutineSuspended);
        repository.applyDefaultModel();
        return Unit.INSTANCE;
    }

}
