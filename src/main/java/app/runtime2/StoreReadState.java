/*
 * Paused progress of LocalRuntimeManager.fetchRemoteVersion. invokeSuspend stores the resume value
 * in result, sets label's sign bit to flag a resume, and calls that method again with this object.
 */
package app.runtime2;

import app.compose.MangledComposablesKt;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreReadState extends ContinuationImpl {
   public Object result;
   public int label;
   public final LocalRuntimeManager cacheStore;

   public StoreReadState(LocalRuntimeManager versionCache, Continuation continuation) {
      super(continuation);
      this.cacheStore = versionCache;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      this.result = object;
      this.label |= Integer.MIN_VALUE;
      Object object2 = cacheStore.fetchRemoteVersion(this);
      // The suspension marker goes back unchanged so the pause reaches the caller. A finished
      // value is wrapped by boxResult before it is returned.
      if(object2 == CoroutineSingletons.COROUTINE_SUSPENDED) {
         return object2;
      } else {
         return MangledComposablesKt.boxResult(object2);
      }
   }
}
