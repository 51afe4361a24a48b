/*
 * Paused progress of AcpClient.runPrompt, with fields for the permission mode, directory, client,
 * effort, title, after, session id, model and prompt that it keeps across a pause. invokeSuspend
 * stores the resume value, sets label's sign bit to flag a resume, and calls runPrompt again with
 * this object.
 */
package app.runtime2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionState extends ContinuationImpl {
   public PermissionMode usage;
   public Object directory;
   public AcpClient owner;
   public Object result;
   public int label;
   public final AcpClient session;
   public Object effort;
   public Object title;
   public Object after;
   public String sessionId;
   public Object model;
   public Object prompt;

   public SessionState(AcpClient client, Continuation continuation) {
      super(continuation);
      this.session = client;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return session.runPrompt(null, null, null, null, null, null, null, null, this);
   }
}
