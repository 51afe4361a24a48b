/*
 * Two-argument suspendable action that, when run, calls n on its captured navigator once and
 * returns Unit.INSTANCE. Each invoke builds a fresh copy through create, bound to the given completion,
 * and runs that copy.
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


public final class NavigateSuspendAction extends SuspendLambda implements Function2<Object, Object, Object> {
	public final NavHostController $navigator;

	public NavigateSuspendAction(NavHostController navigator, Continuation completion) {
		super(2, completion);
		this.$navigator = navigator;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		return new NavigateSuspendAction(this.$navigator, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		// The scope is cast to CoroutineScope only for the call; create ignores it.
		return ((NavigateSuspendAction) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure($result);
		this.$navigator.popBackStack();
		return Unit.INSTANCE;
	}
}
