/*
 * Coroutine body that hands four strings to the ClaudeCodeProvider's storageLayout.writeFile, in
 * the order first, second, third, fourth. It runs synchronously when invoked.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.chat.ChatUtilsKt;

public final class RecordAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ClaudeCodeProvider connection;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;

    public RecordAction(ClaudeCodeProvider claudeCodeProvider, String first, String second, String third, String fourth, Continuation continuation) {
        super(2, continuation);
        this.connection = claudeCodeProvider;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        String third = this.third;
        String fourth = this.fourth;
        // Ignores the scope value and rebuilds the action with the same provider and strings.
        return new RecordAction(connection, first, second, third, fourth, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        RecordAction action = (RecordAction) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        // The result of invokeSuspend is dropped, and the caller always receives Unit.INSTANCE.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // writeFile is not guarded, so its exceptions surface from invoke.
        connection.storageLayout.writeFile(first, second, third, fourth);
        return Unit.INSTANCE;
    }

}
