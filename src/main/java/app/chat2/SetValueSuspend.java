/*
 * One-shot suspend block that writes a captured style string into the notifStyleFlow state. create
 * copies both captures into a new instance and ignores its first argument; invoke runs that copy's
 * invokeSuspend at once, so the write completes before invoke returns Unit.
 */
package app.chat2;

import androidx.compose.runtime.MutableState;
import app.chat.ChatUtilsKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SetValueSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MutableState notifStyleFlow;
   public final String style;

   public SetValueSuspend(MutableState notifStyleFlow, String style, Continuation completion) {
      super(2, completion);
      this.notifStyleFlow = notifStyleFlow;
      this.style = style;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new SetValueSuspend(this.notifStyleFlow, this.style, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      SetValueSuspend lambda = (SetValueSuspend) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      lambda.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ChatUtilsKt.throwIfFailed(result);
      // The string is written as given, with no comparison against the current value made here.
      this.notifStyleFlow.setValue(this.style);
      return Unit.INSTANCE;
   }
}
