/*
 * Reacts to a runtime status only when active is true. A ready status triggers onReady on every
 * run. An error or stopped status triggers onFinished at most once, guarded by the finishedHandled
 * flag that persists across runs. create rebuilds the effect with the same captured values for a
 * new completion, and invoke runs it through invokeSuspend.
 */
package app.actions;

import androidx.compose.runtime.MutableState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.runtime.RuntimeErrorEvent;
import app.runtime.RuntimeReadyEvent;
import app.runtime.RuntimeStatus;
import app.runtime.RuntimeStoppedEvent;

public final class StateChangeEffect extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean active;

    public final RuntimeStatus status;

    public final Function0 onReady;

    public final Function0 onFinished;

    /**
     * Persistent flag: once it reads true, later error or stopped statuses skip onFinished until
     * something outside resets it.
     */
    public final MutableState finishedHandled;

    public StateChangeEffect(boolean active, RuntimeStatus status, Function0 onReady, Function0 onFinished, MutableState finishedHandled, Continuation completion) {
        super(2, completion);
        this.active = active;
        this.status = status;
        this.onReady = onReady;
        this.onFinished = onFinished;
        this.finishedHandled = finishedHandled;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StateChangeEffect(this.active, this.status, this.onReady, this.onFinished, this.finishedHandled, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StateChangeEffect) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // An inactive effect ignores every status, the ready status included.
        if (!this.active) {
            return Unit.INSTANCE;
        }
        RuntimeStatus runtimeStatus = this.status;
        if (runtimeStatus instanceof RuntimeReadyEvent) {
            this.onReady.invoke();
        } else if (runtimeStatus instanceof RuntimeErrorEvent || (runtimeStatus instanceof RuntimeStoppedEvent)) {
            // The finish callback runs only once per stored flag.
            MutableState handled = this.finishedHandled;
            if (!((Boolean) handled.getValue()).booleanValue()) {
                // The flag is set before the callback runs, so a callback that throws or re-enters
                // still will not trigger onFinished again.
                handled.setValue(Boolean.TRUE);
                this.onFinished.invoke();
            }
        }
        return Unit.INSTANCE;
    }
}
