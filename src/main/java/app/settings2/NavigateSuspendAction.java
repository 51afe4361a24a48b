/*
 * Two-argument suspendable action that, when run, calls n on its captured navigator once and
 * returns A3.A_2.a. Each invoke builds a fresh copy through create, bound to the given completion,
 * and runs that copy.
 */
package app.settings2;

import F1.I_2;

public final class NavigateSuspendAction extends H3.i_2 implements O3.e_2 {
	public final I_2 $navigator;

	public NavigateSuspendAction(I_2 navigator, F3.d_2 completion) {
		super(2, completion);
		this.$navigator = navigator;
	}

	@Override
	public final F3.d_2 create(Object value, F3.d_2 completion) {
		return new NavigateSuspendAction(this.$navigator, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		// The scope is cast to Z3.B_2 only for the call; create ignores it.
		return ((NavigateSuspendAction) this.create((Z3.B_2) scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		G3.a_2 suspended = G3.a_2.COROUTINE_SUSPENDED;
		g3.b_2.I($result);
		this.$navigator.n();
		return A3.A_2.a;
	}
}
