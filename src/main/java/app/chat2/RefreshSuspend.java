/*
 * One-shot suspend block that calls n() on the NavHostController it captured. invoke builds a fresh copy
 * through create, runs its invokeSuspend straight away and returns Unit, so the call happens
 * before invoke returns and nothing suspends.
 */
package app.chat2;

import androidx.navigation.NavHostController;
import app.chat.ChatUtilsKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RefreshSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
   public final NavHostController alarmScheduler;

   public RefreshSuspend(NavHostController alarmScheduler, Continuation completion) {
      super(2, completion);
      this.alarmScheduler = alarmScheduler;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new RefreshSuspend(this.alarmScheduler, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      RefreshSuspend lambda = (RefreshSuspend) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      lambda.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // The resume value goes to ChatUtilsKt.throwOnFailure before n() is reached, so n() is
      // skipped if that call throws.
      ChatUtilsKt.throwIfFailed(result);
      this.alarmScheduler.popBackStack();
      return Unit.INSTANCE;
   }
}
