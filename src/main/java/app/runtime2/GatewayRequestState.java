/*
 * Paused progress of the static LocalRuntimeManager.finishRollback, keeping a manager, version,
 * retry flag, metadata, session and error across a pause. invokeSuspend stores the resume value,
 * sets label's sign bit to flag a resume, and calls finishRollback again with this object.
 */
package app.runtime2;

import app.compose.MangledComposablesKt;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GatewayRequestState extends ContinuationImpl {
   public LocalRuntimeManager manager;
   public Object version;
   public boolean retry;
   public Object result;
   public Object metadata;
   public Object session;
   public Throwable error;
   public int label;
   public final LocalRuntimeManager gateway;

   public GatewayRequestState(LocalRuntimeManager gateway2, Continuation continuation) {
      super(continuation);
      this.gateway = gateway2;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      object = LocalRuntimeManager.finishRollback(gateway, null, null, null, null, false, this);
      // COROUTINE_SUSPENDED goes back untouched so the pause reaches the caller. Any finished
      // value is passed through boxResult first.
      return object == CoroutineSingletons.COROUTINE_SUSPENDED?object:MangledComposablesKt.boxResult(object);
   }
}
