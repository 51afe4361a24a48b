/*
 * Hands out ResumeItemSerializer.INSTANCE on every call, so no serializer is built per use.
 */
package app.settings;

import kotlinx.serialization.KSerializer;

public final class ProviderSerializerAccess {
    public final KSerializer serializer() {
        return ResumeItemSerializer.INSTANCE;
    }
}
