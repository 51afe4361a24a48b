/*
 * Lists the files changed in the git repository at $path, as a two-argument suspend block owned by
 * an AntigravityProvider. It builds a diff command from $count, runs it through the provider's
 * AntigravityManager, and parses the text with parseDiffFiles in one pass.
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

public final class GitRevisionJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Boxed and possibly null; it is passed unchanged to buildGitDiffCommand.
     */
    final /* synthetic */ Integer $count;
    final /* synthetic */ String $path;
    final /* synthetic */ AntigravityProvider this$0;

    public GitRevisionJob(AntigravityProvider antigravityProvider, String str, Integer num, Continuation continuation) {
        super(2, continuation);
        this.this$0 = antigravityProvider;
        this.$path = str;
        this.$count = num;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new GitRevisionJob(this.this$0, this.$path, this.$count, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((GitRevisionJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        AntigravityManager antigravityManager = this.this$0.store;
        String str = this.$path;
        String runCommand = antigravityManager.runCommand(str, AppUtilsKt.buildGitDiffCommand(this.$count));
        // Unlike the branch lookups, a null output is not an error: it becomes an empty string, so
        // parseDiffFiles receives empty text and its answer for that is the result.
        if (runCommand == null) {
            runCommand = "";
        }
        return AppUtilsKt.parseDiffFiles(runCommand);
    }
}
