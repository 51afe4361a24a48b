/*
 * Same behaviour as NavigateSuspendAction: invoke builds a copy through create, bound to the given
 * completion, and that copy's invokeSuspend calls n on the captured navigator once and returns
 * Unit.INSTANCE.
 */
package app.settings2;

import androidx.navigation.NavHostController;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;


public final class NavigateSuspendAltAction extends SuspendLambda implements Function2<Object, Object, Object> {
	public final NavHostController $navigator;

	public NavigateSuspendAltAction(NavHostController navigator, Continuation completion) {
		super(2, completion);
		this.$navigator = navigator;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		// Only the navigator carries over; the value argument is dropped, so every copy behaves
		// the same.
		return new NavigateSuspendAltAction(this.$navigator, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((NavigateSuspendAltAction) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure($result);
		this.$navigator.popBackStack();
		return Unit.INSTANCE;
	}
}
