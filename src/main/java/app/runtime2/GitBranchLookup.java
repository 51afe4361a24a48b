/*
 * Finds the git branch state of the directory at $path, as a suspend block run with a scope. It
 * shells out through the holder's ProcessManager, rejects a null output, and parses the text with
 * parseVcsInfo, doing all the work in one pass.
 */
package app.runtime2;

import app.chat.AppUtilsKt;
import app.chat.ChatUtilsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class GitBranchLookup extends SuspendLambda implements Function2<Object, Object, Object> {
    final /* synthetic */ String $path;
    final /* synthetic */ SessionHolder this$0;

    public GitBranchLookup(SessionHolder sessionHolder, String str, Continuation continuation) {
        super(2, continuation);
        this.this$0 = sessionHolder;
        this.$path = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new GitBranchLookup(this.this$0, this.$path, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((GitBranchLookup) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        ProcessManager processManager = this.this$0.processManager;
        String str = this.$path;
        // The first git command prints the current branch; the braced group then prints the remote
        // default ref, and its echo fallback keeps a missing origin HEAD from failing the chain.
        String runCommand = ProcessManager.runCommand(processManager, str, "git rev-parse --abbrev-ref HEAD \u0026\u0026 { git symbolic-ref --quiet refs/remotes/origin/HEAD || echo; }");
        // Null output is reported as an IllegalStateException such as "/work/app is not a git
        // repository".
        if (runCommand == null) {
            throw new IllegalStateException((str + " is not a git repository").toString());
        }
        return AppUtilsKt.parseVcsInfo(runCommand);
    }
}
