/*
 * Same behaviour as NavigateSuspendAction: invoke builds a copy through create, bound to the given
 * completion, and that copy's invokeSuspend calls n on the captured navigator once and returns
 * A3.A_2.a.
 */
package app.settings2;

import F1.I_2;

public final class NavigateSuspendAltAction extends H3.i_2 implements O3.e_2 {
	public final I_2 $navigator;

	public NavigateSuspendAltAction(I_2 navigator, F3.d_2 completion) {
		super(2, completion);
		this.$navigator = navigator;
	}

	@Override
	public final F3.d_2 create(Object value, F3.d_2 completion) {
		// Only the navigator carries over; the value argument is dropped, so every copy behaves
		// the same.
		return new NavigateSuspendAltAction(this.$navigator, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((NavigateSuspendAltAction) this.create((Z3.B_2) scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		G3.a_2 suspended = G3.a_2.COROUTINE_SUSPENDED;
		g3.b_2.I($result);
		this.$navigator.n();
		return A3.A_2.a;
	}
}
