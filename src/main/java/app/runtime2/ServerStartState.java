/*
 * Paused progress of ProcessManager.start, with a processManager field kept across a pause.
 * invokeSuspend stores the resume value in result, sets label's sign bit to flag a resume, and
 * calls start again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerStartState extends ContinuationImpl {
   public ProcessManager processManager;
   public Object result;
   public int label;
   public final ProcessManager server;

   public ServerStartState(ProcessManager manager, Continuation continuation) {
      super(continuation);
      this.server = manager;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return server.start(this);
   }
}
