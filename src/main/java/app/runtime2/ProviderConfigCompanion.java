/*
 * Stateless holder whose serializer() always returns StoredResponseSerializer.INSTANCE.
 */
package app.runtime2;

public final class ProviderConfigCompanion {
    public ProviderConfigCompanion() {
        super();
    }

    public final j4.a_2 serializer() {
        return StoredResponseSerializer.INSTANCE;
    }
}
