/*
 * Reads the git branch state of the directory at $path for an AntigravityProvider, as a
 * two-argument suspend block. It uses the same command GitBranchLookup runs through
 * ProcessManager. The command runs through the provider's AntigravityManager, a null output is
 * rejected, and the text is parsed with parseVcsInfo, all in one pass.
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

public final class GitBranchJob extends SuspendLambda implements Function2<Object, Object, Object> {
    final /* synthetic */ String $path;
    final /* synthetic */ AntigravityProvider this$0;

    public GitBranchJob(AntigravityProvider antigravityProvider, String str, Continuation continuation) {
        super(2, continuation);
        this.this$0 = antigravityProvider;
        this.$path = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new GitBranchJob(this.this$0, this.$path, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((GitBranchJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        AntigravityManager antigravityManager = this.this$0.store;
        String str = this.$path;
        // Prints the current branch, then the remote default ref if origin HEAD is set; the echo
        // fallback stops a missing origin HEAD from failing the chain.
        String runCommand = antigravityManager.runCommand(str, "git rev-parse --abbrev-ref HEAD \u0026\u0026 { git symbolic-ref --quiet refs/remotes/origin/HEAD || echo; }");
        // A null result throws IllegalStateException, for example "/src/demo is not a git
        // repository".
        if (runCommand == null) {
            throw new IllegalStateException((str + " is not a git repository").toString());
        }
        return AppUtilsKt.parseVcsInfo(runCommand);
    }
}
