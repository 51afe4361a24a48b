/*
 * Suspend block that keeps a stored exactAlarmAllowed flag in step with the value in the current
 * AppSettingsState, and raises showExactAlarmInfo on a false-to-true change. It never suspends:
 * invoke makes a fresh copy through create and runs invokeSuspend on it directly.
 */
package app.chat2;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import app.chat.ChatUtilsKt;
import app.chat.ui.AppSettingsState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SyncExactAlarmState extends SuspendLambda implements Function2<Object, Object, Object> {
   public final State uiState;
   public final MutableState exactAlarmAllowed;
   public final MutableState showExactAlarmInfo;

   public SyncExactAlarmState(MutableState uiState, MutableState exactAlarmAllowed, MutableState showExactAlarmInfo, Continuation completion) {
      super(2, completion);
      this.uiState = uiState;
      this.exactAlarmAllowed = exactAlarmAllowed;
      this.showExactAlarmInfo = showExactAlarmInfo;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new SyncExactAlarmState((MutableState) this.uiState, this.exactAlarmAllowed, this.showExactAlarmInfo, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      SyncExactAlarmState lambda = (SyncExactAlarmState) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      lambda.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ChatUtilsKt.throwIfFailed(result);
      Object themeConfig = MainScreenKt.themeConfig;
      boolean allowed = ((AppSettingsState) this.uiState.getValue()).exactAlarmAllowed;
      MutableState exactAlarmAllowed = this.exactAlarmAllowed;
      // wasAllowed is read before the store below; writing first would make the two values always
      // equal, and the info flag could then never be raised.
      boolean wasAllowed = (Boolean) exactAlarmAllowed.getValue();
      // Show the info only when exact alarms have just become allowed.
      if (allowed && !wasAllowed) {
         this.showExactAlarmInfo.setValue(Boolean.TRUE);
      }

      // The flag is stored on every run. Going from true to false clears it without touching
      // showExactAlarmInfo, and a later false to true raises the info again; true to true changes
      // nothing.
      exactAlarmAllowed.setValue(allowed);
      return Unit.INSTANCE;
   }
}
