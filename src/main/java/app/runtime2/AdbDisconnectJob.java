/*
 * Drops adb connections, as a one-argument suspend block owned by an NsdRegistrar. It hands "adb
 * disconnect" to the registrar's config executor and returns its result without suspending.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AdbDisconnectJob extends SuspendLambda implements Function1<Object, Object> {
    final /* synthetic */ NsdRegistrar this$0;

    public AdbDisconnectJob(NsdRegistrar nsdRegistrar, Continuation continuation) {
        super(1, continuation);
        this.this$0 = nsdRegistrar;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Continuation continuation) {
        return new AdbDisconnectJob(this.this$0, continuation);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return ((AdbDisconnectJob) create((Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // No address follows the command, and adb treats a bare disconnect as dropping every
        // connected device, not only the localhost port AdbConnectJob joined; the 10 fills the
        // slot where the connect job passes 30.
        return this.this$0.config.execute(10L, "adb disconnect");
    }
}
