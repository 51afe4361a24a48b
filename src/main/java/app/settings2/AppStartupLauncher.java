/*
 * Suspendable action that takes the agent coordinator from the application, wraps it in a
 * SyncWithFlagJob and hands that job, with the coordinator's own scope, to BuildersKt.launch. It returns
 * Unit.INSTANCE right after that call.
 */
package app.settings2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import com.dalvaro.andcode.AndCodeApplication;

import app.runtime2.AgentCoordinator;
import app.runtime2.SyncWithFlagJob;

public final class AppStartupLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
	public final AndCodeApplication $application;

	public AppStartupLauncher(AndCodeApplication application, Continuation completion) {
		super(2, completion);
		this.$application = application;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		return new AppStartupLauncher(this.$application, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((AppStartupLauncher) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure($result);
		AgentCoordinator coordinator = $application.getAgentCoordinator();
		// The true flag and the null last argument are passed as given.
		SyncWithFlagJob job = new SyncWithFlagJob(coordinator, true, null);
		// The job goes to the coordinator's scope, not the scope this action was invoked with.
		BuildersKt.launch(coordinator.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
		return Unit.INSTANCE;
	}
}
