/*
 * Coroutine body that acts only when visible was true at construction: it sets visibleState to
 * true, then stores a fresh LoadTrigger in loadingState. Otherwise it changes nothing. invoke
 * builds a new instance through create for the given scope and continuation and runs its body
 * straight away. Each launch therefore starts from the captured values instead of sharing one
 * running object.
 */
package app.chat;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;


public final class LoadingStateUpdate extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MutableState loadingState;
    public final boolean visible;
    public final MutableState visibleState;

    public LoadingStateUpdate(boolean visible, MutableState visibleState, MutableState loadingState, Continuation continuation) {
        super(2, continuation);
        this.visible = visible;
        this.visibleState = visibleState;
        this.loadingState = loadingState;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        MutableState visibleState = this.visibleState;
        MutableState loadingState = this.loadingState;
        return new LoadingStateUpdate(this.visible, visibleState, loadingState, completion);
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        LoadingStateUpdate update = (LoadingStateUpdate)this.create((CoroutineScope)arg1, (Continuation)arg2);
        Unit result1 = Unit.INSTANCE;
        update.invokeSuspend(result1);
        return result1;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The body has no suspension point and always ends by returning Unit.
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        if (this.visible) {
            this.visibleState.setValue(true);
            // A new LoadTrigger object is stored on every run, so loadingState receives a distinct
            // object each time even while the previous trigger is still held.
            this.loadingState.setValue(new LoadTrigger());
        }
        Unit result = Unit.INSTANCE;
        return result;
    }
}
