/*
 * Paused progress of ProcessManager.stop. invokeSuspend stores the resume value in result, sets
 * label's sign bit to flag a resume, and calls stop again with this object.
 */
package app.runtime2;

import app.compose.MangledComposablesKt;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerStopState extends ContinuationImpl {
   public Object result;
   public int label;
   public final ProcessManager server;

   public ServerStopState(ProcessManager server2, Continuation continuation) {
      super(continuation);
      this.server = server2;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      Object object2 = server.stop(null, this);
      // The suspension marker must go back unchanged so the pause propagates. Only a finished
      // value goes through boxResult.
      if(object2 == CoroutineSingletons.COROUTINE_SUSPENDED) {
         return object2;
      } else {
         return MangledComposablesKt.boxResult(object2);
      }
   }
}
