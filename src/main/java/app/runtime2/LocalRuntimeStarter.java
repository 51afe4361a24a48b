/*
 * Pushes each (RuntimeStatus, Boolean) pair it receives into a LocalRuntimeService, as a
 * two-argument suspend block that completes without suspending. create copies the pair into a
 * fresh instance, and invokeSuspend unpacks it and calls setStatus with both parts.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import app.runtime.RuntimeStatus;
import com.dalvaro.andcode.runtime.local.LocalRuntimeService;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class LocalRuntimeStarter extends SuspendLambda implements Function2<Object, Object, Object> {
    final /* synthetic */ LocalRuntimeService $service;
    /**
     * Holds the pair given to create; the first argument of invoke is this pair, not a
     * CoroutineScope.
     */
    public Object L$0;

    public LocalRuntimeStarter(LocalRuntimeService localRuntimeService, Continuation continuation) {
        super(2, continuation);
        this.$service = localRuntimeService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        LocalRuntimeStarter localRuntimeStarter = new LocalRuntimeStarter(this.$service, continuation);
        localRuntimeStarter.L$0 = obj;
        return localRuntimeStarter;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // A new instance is made per call, so two calls never share a stored pair.
        return ((LocalRuntimeStarter) create((Pair) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object obj2 = Unit.INSTANCE;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        Pair pair = (Pair) this.L$0;
        RuntimeStatus runtimeStatus = (RuntimeStatus) pair.component1();
        // The second component is unboxed, so a pair whose Boolean is null throws
        // NullPointerException before setStatus is reached.
        boolean booleanValue = ((Boolean) pair.component2()).booleanValue();
        LocalRuntimeService localRuntimeService = this.$service;
        LocalRuntimeService.Companion.getClass();
        localRuntimeService.setStatus(runtimeStatus, booleanValue);
        return obj2;
    }
}
