/*
 * Stateless holder whose serializer() always returns StoredResponseSerializer.INSTANCE.
 */
package app.runtime2;

import kotlinx.serialization.KSerializer;

public final class ProviderConfigCompanion {
    public ProviderConfigCompanion() {
        super();
    }

    public final KSerializer serializer() {
        return StoredResponseSerializer.INSTANCE;
    }
}
