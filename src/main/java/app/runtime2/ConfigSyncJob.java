/*
 * Wraps one ApiClientConfig.applyConfig call as a coroutine body, so the call can be launched with
 * all seven arguments captured at construction. Each start goes through create, which copies the
 * captured values into a new instance, and invoke then runs that instance's invokeSuspend. The
 * body checks the incoming result, passes the values to applyConfig unchanged and returns Unit
 * without ever suspending.
 */
package app.runtime2;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import app.chat.ChatUtilsKt;
import java.io.File;
import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ConfigSyncJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Long limit;
   public final ApiClientConfig config;
   public final File file;
   public final Function2 block;
   public final Map extras;
   public final Function1 transform;
   public final String key;
   public final String label;

   public ConfigSyncJob(ApiClientConfig configCache, String key, File file, String label, Long limit, Map extras, Function1 transform, Function2 block, Continuation continuation) {
      super(2, continuation);
      this.config = configCache;
      this.key = key;
      this.file = file;
      this.label = label;
      this.limit = limit;
      this.extras = extras;
      this.transform = transform;
      this.block = block;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      Function1 transform = this.transform;
      Function2 block = this.block;
      return new ConfigSyncJob(this.config, this.key, this.file, this.label, this.limit, this.extras, transform, block, continuation);
   }

   @Override
   public final Object invoke(Object coroutineScope, Object continuation) {
      ConfigSyncJob job = (ConfigSyncJob)this.create((CoroutineScope)coroutineScope, (Continuation)continuation);
      Unit unit = Unit.INSTANCE;
      // The body runs to completion right here, so invoke returns Unit itself rather than the
      // body's value, which is also Unit.
      job.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object object) {
      CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
      ChatUtilsKt.throwIfFailed(object);
      Regex pattern = ApiClientConfig.pattern;
      config.applyConfig(key, file, label, limit, extras, transform, block);
      return Unit.INSTANCE;
   }
}
