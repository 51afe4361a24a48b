/*
 * Coroutine body that reads text from WorkspaceFiles using a key and a value string and returns
 * that text as its result.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import app.workspace.WorkspaceFiles;

public final class ResolveAction extends H3.i_2 implements O3.e_2 {

    public final WorkspaceFiles session;

    public final String key;

    public final String value;

    public ResolveAction(WorkspaceFiles localDataSource, String key, String value, F3.d_2 continuation) {
        super(2, continuation);
        this.session = localDataSource;
        this.key = key;
        this.value = value;
    }

    @Override
    public final F3.d_2 create(Object obj, F3.d_2 continuation) {
        String key = this.key;
        String value = this.value;
        // The scope value is dropped, and the copy keeps the same source, key and value.
        return new ResolveAction(session, key, value, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke returns the body's result directly, so the caller gets readText's output.
        return ((ResolveAction) create(scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        G3.a_2 coroutineSuspended = G3.a_2.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        WorkspaceFiles localDataSource = session;
        String key = this.key;
        String value = this.value;
        // Any exception from readText propagates unchanged.
        return localDataSource.readText(key, value);
    }
}
