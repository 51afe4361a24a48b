/*
 * Coroutine body that reads text from WorkspaceFiles using a key and a value string and returns
 * that text as its result.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.chat.ChatUtilsKt;
import app.workspace.WorkspaceFiles;

public final class ResolveAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final WorkspaceFiles session;

    public final String key;

    public final String value;

    public ResolveAction(WorkspaceFiles localDataSource, String key, String value, Continuation continuation) {
        super(2, continuation);
        this.session = localDataSource;
        this.key = key;
        this.value = value;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String key = this.key;
        String value = this.value;
        // The scope value is dropped, and the copy keeps the same source, key and value.
        return new ResolveAction(session, key, value, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke returns the body's result directly, so the caller gets readText's output.
        return ((ResolveAction) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        WorkspaceFiles localDataSource = session;
        String key = this.key;
        String value = this.value;
        // Any exception from readText propagates unchanged.
        return localDataSource.readText(key, value);
    }
}
