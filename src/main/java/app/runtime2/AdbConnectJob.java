/*
 * Connects adb to a TCP port on localhost, as a one-argument suspend block owned by an
 * NsdRegistrar. It hands the command to the registrar's config executor and returns whatever
 * execute returns, without suspending itself.
 */
package app.runtime2;

import app.chat.ChatUtilsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class AdbConnectJob extends SuspendLambda implements Function1<Object, Object> {
    final /* synthetic */ int $port;
    final /* synthetic */ NsdRegistrar this$0;

    public AdbConnectJob(NsdRegistrar nsdRegistrar, int i, Continuation continuation) {
        super(1, continuation);
        this.this$0 = nsdRegistrar;
        this.$port = i;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Continuation continuation) {
        return new AdbConnectJob(this.this$0, this.$port, continuation);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return ((AdbConnectJob) create((Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ChatUtilsKt.throwIfFailed(obj);
        // For a captured port of 5555 the command is "adb connect localhost:5555"; the 30 passed
        // first fills the slot that AdbDisconnectJob sets to 10 for its own command.
        return this.this$0.config.execute(30L, "adb connect localhost:" + this.$port);
    }
}
