/*
 * Suspendable action run as an effect by the provider settings route. Each run calls
 * syncConnection once on the captured ProviderAuthViewModel2 and returns A3.A_2.a; create carries
 * only the view model over to a copy bound to the new completion.
 */
package app.settings2;

import app.settings.ProviderAuthViewModel2;

public final class ProviderAuthRefreshAction extends H3.i_2 implements O3.e_2 {
	public final ProviderAuthViewModel2 $viewModel;

	public ProviderAuthRefreshAction(ProviderAuthViewModel2 viewModel, F3.d_2 completion) {
		super(2, completion);
		this.$viewModel = viewModel;
	}

	@Override
	public final F3.d_2 create(Object value, F3.d_2 completion) {
		return new ProviderAuthRefreshAction(this.$viewModel, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((ProviderAuthRefreshAction) this.create((Z3.B_2) scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		G3.a_2 suspended = G3.a_2.COROUTINE_SUSPENDED;
		g3.b_2.I($result);
		$viewModel.syncConnection();
		return A3.A_2.a;
	}
}
