/*
 * Coroutine body that runs a git diff command for a session key through ProcessManager. It returns
 * the output parsed by AppUtilsKt.parseDiffFiles.
 */
package app.runtime2;

import app.chat.AppUtilsKt;
import app.chat.ChatUtilsKt;

public final class DecodeAction extends H3.i_2 implements O3.e_2 {

    public final SessionHolder store;
    public final String key;
    public final Integer index;

    public DecodeAction(SessionHolder sessionHolder, String key, Integer index, F3.d_2 continuation) {
        super(2, continuation);
        this.store = sessionHolder;
        this.key = key;
        this.index = index;
    }

    @Override
    public final F3.d_2 create(Object obj, F3.d_2 continuation) {
        String key = this.key;
        Integer index = this.index;
        // The scope value is ignored, and the copy keeps the holder, the key and the index, which
        // may be null.
        return new DecodeAction(store, key, index, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DecodeAction) create(scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String commandString;
        G3.a_2 coroutineSuspended = G3.a_2.COROUTINE_SUSPENDED;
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
