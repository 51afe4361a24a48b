/*
 * Drains a line sequence into a JsonRpcClient and then reports how the drain ended. Each line goes
 * to handleLine in order on the calling coroutine. When the iterator runs out or anything throws,
 * the outcome is folded into a Result. If the scope is still live and the end was not a
 * cancellation, it is handed to the failure callback as a throwable or null.
 */
package app.runtime2;

import app.actions.ActionDispatcher;
import app.chat.ChatUtilsKt;
import app.io.FileSequence;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineScope;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SessionCleanupLoop extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the CoroutineScope passed to create; it is read only to check whether the scope is
     * still active at the end.
     */
    public Object L$0;
    final /* synthetic */ Function1 $onFailure;
    final /* synthetic */ FileSequence $outputLines;
    final /* synthetic */ JsonRpcClient this$0;

    public SessionCleanupLoop(ActionDispatcher actionDispatcher, FileSequence fileSequence, JsonRpcClient jsonRpcClient, Continuation continuation) {
        super(2, continuation);
        this.$onFailure = actionDispatcher;
        this.$outputLines = fileSequence;
        this.this$0 = jsonRpcClient;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        SessionCleanupLoop sessionCleanupLoop = new SessionCleanupLoop((ActionDispatcher) this.$onFailure, this.$outputLines, this.this$0, continuation);
        sessionCleanupLoop.L$0 = obj;
        return sessionCleanupLoop;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SessionCleanupLoop) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object createFailure;
        Object obj2 = Unit.INSTANCE;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        FileSequence fileSequence = this.$outputLines;
        JsonRpcClient jsonRpcClient = this.this$0;
        // Any throwable from iteration or from handleLine stops the loop and is kept as a failure
        // value instead of escaping this method.
        try {
            Iterator it = fileSequence.iterator();
            while (it.hasNext()) {
                jsonRpcClient.handleLine((String) it.next());
            }
            createFailure = obj2;
        } catch (Throwable th) {
            createFailure = ChatUtilsKt.createFailure(th);
        }
        // The callback runs when the stream ends, unless the scope was cancelled
        Throwable exceptionOrNull = Result.exceptionOrNull(createFailure);
        // Example: if the stream ends normally while the scope is active, the callback receives
        // null; if handleLine throws an IOException, it receives that exception; a
        // CancellationException never reaches it.
        if (!(exceptionOrNull instanceof CancellationException) && CoroutineScopeKt.isActive(coroutineScope)) {
            this.$onFailure.invoke(exceptionOrNull);
        }
        return obj2;
    }
}
