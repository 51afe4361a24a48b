/*
 * Paused progress of AcpClient.replyPermission, with fields for a client, a pending permission and
 * a key kept across a pause. invokeSuspend stores the resume value, sets label's sign bit to flag
 * a resume, and calls replyPermission again with this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigUpdateState extends ContinuationImpl {
   public AcpClient source;
   public PendingPermission target;
   public String key;
   public Object result;
   public int label;
   public final AcpClient owner;

   public ConfigUpdateState(AcpClient anotherClient, Continuation continuation) {
      super(continuation);
      this.owner = anotherClient;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return owner.replyPermission(null, null, false, this);
   }
}
