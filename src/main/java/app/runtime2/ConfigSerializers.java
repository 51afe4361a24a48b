/*
 * Returns the shared AlwaysRulesFileSerializer instance whenever a serializer is requested.
 */
package app.runtime2;

import kotlinx.serialization.KSerializer;

public final class ConfigSerializers {
   public final KSerializer serializer() {
      return AlwaysRulesFileSerializer.INSTANCE;
   }
}
