/*
 * Stateless holder whose serializer() always returns OauthTokensUrlSerializer.INSTANCE.
 */
package app.runtime2;

public final class ProviderCompanion {
    public ProviderCompanion() {
        super();
    }

    public final j4.a_2 serializer() {
        return OauthTokensUrlSerializer.INSTANCE;
    }
}
