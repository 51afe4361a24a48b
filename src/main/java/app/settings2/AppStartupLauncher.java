/*
 * Suspendable action that takes the agent coordinator from the application, wraps it in a
 * SyncWithFlagJob and hands that job, with the coordinator's own scope, to Z3.D_2.v. It returns
 * A3.A_2.a right after that call.
 */
package app.settings2;

import com.dalvaro.andcode.AndCodeApplication;

import app.runtime2.AgentCoordinator;
import app.runtime2.SyncWithFlagJob;

public final class AppStartupLauncher extends H3.i_2 implements O3.e_2 {
	public final AndCodeApplication $application;

	public AppStartupLauncher(AndCodeApplication application, F3.d_2 completion) {
		super(2, completion);
		this.$application = application;
	}

	@Override
	public final F3.d_2 create(Object value, F3.d_2 completion) {
		return new AppStartupLauncher(this.$application, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((AppStartupLauncher) this.create((Z3.B_2) scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		G3.a_2 suspended = G3.a_2.COROUTINE_SUSPENDED;
		g3.b_2.I($result);
		AgentCoordinator coordinator = $application.getAgentCoordinator();
		// The true flag and the null last argument are passed as given.
		SyncWithFlagJob job = new SyncWithFlagJob(coordinator, true, null);
		// The job goes to the coordinator's scope, not the scope this action was invoked with.
		Z3.D_2.v(coordinator.scope, null, null, job, 3);
		return A3.A_2.a;
	}
}
