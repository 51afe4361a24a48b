/*
 * Writes a workspace file identified by owner, repo, ref and path, as a two-argument suspend block
 * launched in a scope. The SessionHolder's workspaceFiles does the work in one call, and the block
 * completes with Unit without suspending.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class GitRefUpdateJob extends SuspendLambda implements Function2<Object, Object, Object> {
    final /* synthetic */ String $owner;
    final /* synthetic */ String $path;
    final /* synthetic */ String $ref;
    final /* synthetic */ String $repo;
    final /* synthetic */ SessionHolder this$0;

    public GitRefUpdateJob(SessionHolder sessionHolder, String str, String str2, String str3, String str4, Continuation continuation) {
        super(2, continuation);
        this.this$0 = sessionHolder;
        this.$owner = str;
        this.$repo = str2;
        this.$ref = str3;
        this.$path = str4;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // create ignores the scope it is given and copies only the captured values, so every run
        // writes the same file.
        return new GitRefUpdateJob(this.this$0, this.$owner, this.$repo, this.$ref, this.$path, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((GitRefUpdateJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object obj2 = Unit.INSTANCE;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // Arguments go to writeFile in the order owner, repo, ref, path; whatever writeFile
        // returns is dropped, and any exception it throws escapes to whoever runs the block.
        this.this$0.workspaceFiles.writeFile(this.$owner, this.$repo, this.$ref, this.$path);
        return obj2;
    }
}
