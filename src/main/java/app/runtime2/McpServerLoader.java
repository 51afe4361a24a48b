/*
 * Reads the MCP server entries from the provider's config file and turns each one into an
 * McpServer description. The file comes from store.store.configFile(), and McpConfigReader.read
 * turns it into a map from name to JsonObject. The serverUrl and command strings of each entry
 * decide the server's kind and its launch command. The returned list follows the map's iteration
 * order, with one server per entry.
 */
package app.runtime2;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import app.chat.ChatUtilsKt;
import com.dalvaro.andcode.core.api.McpServer;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class McpServerLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AntigravityProvider store;

   public McpServerLoader(AntigravityProvider storage, Continuation continuation) {
      super(2, continuation);
      this.store = storage;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new McpServerLoader(this.store, continuation);
   }

   @Override
   public final Object invoke(Object coroutineScope, Object continuation) {
      return ((McpServerLoader)this.create((CoroutineScope)coroutineScope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object object) {
      CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
      ChatUtilsKt.throwIfFailed(object);
      File configFile = store.store.configFile();
      // A null config file leaves nothing to read, so an empty list comes back without calling the
      // reader.
      if(configFile == null) {
         return CollectionsKt.emptyList();
      }
      Map servers = McpConfigReader.read(configFile);
      // The list is sized to the entry count because every entry adds exactly one server.
      ArrayList result = new ArrayList<>(servers.size());

      for (Map.Entry entry : (Set<Map.Entry>) servers.entrySet()) {
         String name = (String) entry.getKey();
         JsonObject serverConfig = (JsonObject) entry.getValue();
         // blank values count as missing
         JsonElement urlElement = (JsonElement) serverConfig.get("serverUrl");
         String remoteUrl;
         // A JSON null has no content and counts as missing, just as a blank string does. A
         // present serverUrl that is not a primitive makes getJsonPrimitive throw instead.
         if (urlElement == null || (remoteUrl = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(urlElement))) == null || StringsKt.isBlank(remoteUrl)) {
            remoteUrl = null;
         }
         JsonElement commandElement = (JsonElement) serverConfig.get("command");
         String command;
         if (commandElement == null || (command = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(commandElement))) == null || StringsKt.isBlank(command)) {
            command = null;
         }

         // A non-blank serverUrl makes the server remote even when a command is also set. Example:
         // an entry with only command "npx" becomes a local server with command list ["npx"] and a
         // null url.
         McpServer server = new McpServer(name, null, remoteUrl != null ? "remote" : "local", command != null ? CollectionsKt.listOf(command) : null, remoteUrl, null, null, CollectionsKt.emptyList());
         result.add(server);
      }

      return result;
   }
}
