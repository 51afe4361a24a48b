/*
 * Coroutine body that runs a git diff command for a session key through ProcessManager. It returns
 * the output parsed by AppUtilsKt.parseDiffFiles.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.chat.AppUtilsKt;
import app.chat.ChatUtilsKt;

public final class DecodeAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SessionHolder store;
    public final String key;
    public final Integer index;

    public DecodeAction(SessionHolder sessionHolder, String key, Integer index, Continuation continuation) {
        super(2, continuation);
        this.store = sessionHolder;
        this.key = key;
        this.index = index;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String key = this.key;
        Integer index = this.index;
        // The scope value is ignored, and the copy keeps the holder, the key and the index, which
        // may be null.
        return new DecodeAction(store, key, index, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DecodeAction) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String commandString;
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        ProcessManager processManager = store.manager;
        // index is passed as given, null included, to buildGitDiffCommand.
        commandString = AppUtilsKt.buildGitDiffCommand(index);
        String output = ProcessManager.runCommand(processManager, key, commandString);
        // A null result from runCommand becomes "", so parseDiffFiles always receives a string.
        if (output == null) {
            output = "";
        }
        return AppUtilsKt.parseDiffFiles(output);
    }

}
