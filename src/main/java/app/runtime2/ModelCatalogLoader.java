/*
 * Builds the model catalog for the antigravity provider from the entries in its store. With no
 * stored entries, the catalog offers one model, "default", shown as "Account default". Otherwise
 * each entry becomes a model keyed by its fullName(), shown by its label when one is set, and the
 * first entry is the default model. In both cases the catalog has a single provider, antigravity,
 * which is also the only default provider.
 */
package app.runtime2;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.chat.ChatUtilsKt;
import com.dalvaro.andcode.core.api.OpenCodeModel;
import com.dalvaro.andcode.core.api.OpenCodeProvider;
import com.dalvaro.andcode.core.api.ProviderCatalog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ModelCatalogLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AntigravityProvider store;

   public ModelCatalogLoader(AntigravityProvider storage, Continuation continuation) {
      super(2, continuation);
      this.store = storage;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new ModelCatalogLoader(this.store, continuation);
   }

   @Override
   public final Object invoke(Object coroutineScope, Object continuation) {
      return ((ModelCatalogLoader)this.create((CoroutineScope)coroutineScope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object object) {
      CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
      ChatUtilsKt.throwIfFailed(object);
      Set knownPrefixes = ProviderIds.KNOWN_PREFIXES;
      List aliases = store.store.entries();
      ProviderCatalog result;
      if(aliases.isEmpty()) {
         // no stored models: offer a single account default model
         Object catalogCompanion = ProviderCatalog.Companion;
         Object providerCompanion = OpenCodeProvider.Companion;
         Object modelCompanion = OpenCodeModel.Companion;
         OpenCodeModel model = new OpenCodeModel("default", "antigravity", "Account default", null, null, null, null, null, false, null, null, null, 4088, null);
         Map models = MapsKt.mapOf(new Pair("default", model));
         List providers = CollectionsKt.listOf(new OpenCodeProvider("antigravity", "Antigravity", models));
         Map defaultModels = MapsKt.mapOf(new Pair("antigravity", "default"));
         List defaultProvider = CollectionsKt.listOf("antigravity");
         result = new ProviderCatalog(providers, defaultModels, defaultProvider);
      } else {
         // The map is presized for the entry count. mapCapacity turns the count into a table size
         // that avoids rehashing, with a floor of 16: 3 entries give 5, which is raised to 16, and
         // 24 entries give 24/0.75+1 = 33.
         int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(aliases, 10));
         int initialCapacity = capacity < 16 ? 16 : capacity;
         // LinkedHashMap keeps the models in store order.
         Map<String, OpenCodeModel> models = new LinkedHashMap<>(initialCapacity);

         for (Entry entry : (List<Entry>) aliases) {
            String modelId = entry.fullName();
            Object modelCompanion = OpenCodeModel.Companion;
            String label = entry.label;
            // A null label falls back to the id, so an entry with fullName "x" and no label is
            // shown as "x".
            String displayName = label == null ? modelId : label;
            // Entries that share a fullName overwrite each other. The last entry's label wins,
            // while the key keeps the position where it was first inserted.
            models.put(modelId, new OpenCodeModel(modelId, "antigravity", displayName, null, null, null, null, null, false, null, null, null, 4088, null));
         }

         Object catalogCompanion = ProviderCatalog.Companion;
         List providers = CollectionsKt.listOf(new OpenCodeProvider("antigravity", "Antigravity", models));
         // first() cannot fail in this branch because the list is non-empty. Its fullName is a key
         // in models because every entry was inserted.
         String currentModel = ((Entry) CollectionsKt.first(aliases)).fullName();
         Map defaultModels = MapsKt.mapOf(new Pair("antigravity", currentModel));
         List defaultProvider = CollectionsKt.listOf("antigravity");
         result = new ProviderCatalog(providers, defaultModels, defaultProvider);
      }
      return result;
   }
}
