/*
 * Paused progress of ClaudeCodeProvider.sendPrompt, with fields for the provider, prompt id,
 * session id, request and session record that it keeps across a pause. invokeSuspend stores the
 * resume value in result, sets label's sign bit to flag a resume, and calls sendPrompt again with
 * this object.
 */
package app.runtime2;

import com.dalvaro.andcode.core.api.PromptRequest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClientRequestState extends ContinuationImpl {
   public ClaudeCodeProvider provider;
   public String promptId;
   public Object result;
   public String sessionId;
   public PromptRequest request;
   public ClaudeSessionRecord record;
   public int label;
   public final ClaudeCodeProvider client;

   public ClientRequestState(ClaudeCodeProvider client2, Continuation continuation) {
      super(continuation);
      this.client = client2;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      return client.sendPrompt(null, null, this);
   }
}
