/*
 * Suspendable action run as an effect by the provider settings route. Each run calls
 * syncConnection once on the captured ProviderAuthViewModel2 and returns Unit.INSTANCE; create carries
 * only the view model over to a copy bound to the new completion.
 */
package app.settings2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.settings.ProviderAuthViewModel2;

public final class ProviderAuthRefreshAction extends SuspendLambda implements Function2<Object, Object, Object> {
	public final ProviderAuthViewModel2 $viewModel;

	public ProviderAuthRefreshAction(ProviderAuthViewModel2 viewModel, Continuation completion) {
		super(2, completion);
		this.$viewModel = viewModel;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		return new ProviderAuthRefreshAction(this.$viewModel, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((ProviderAuthRefreshAction) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure($result);
		$viewModel.syncConnection();
		return Unit.INSTANCE;
	}
}
