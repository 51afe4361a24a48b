/*
 * Stateless holder whose serializer() always returns OauthTokensUrlSerializer.INSTANCE.
 */
package app.runtime2;

import kotlinx.serialization.KSerializer;

public final class ProviderCompanion {
    public ProviderCompanion() {
        super();
    }

    public final KSerializer serializer() {
        return OauthTokensUrlSerializer.INSTANCE;
    }
}
