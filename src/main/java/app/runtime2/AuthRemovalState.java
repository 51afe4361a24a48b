/*
 * Paused progress of SessionHolder.removeProviderAuth. invokeSuspend stores the resume value in
 * result, sets label's sign bit to flag a resume, and calls removeProviderAuth again with this
 * object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthRemovalState extends ContinuationImpl {
   public Object result;
   public int label;
   public final SessionHolder authService;

   public AuthRemovalState(SessionHolder service, Continuation continuation) {
      super(continuation);
      this.authService = service;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return authService.removeProviderAuth(null, this);
   }
}
