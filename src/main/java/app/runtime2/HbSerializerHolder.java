/*
 * Gives callers the shared LocalRuntimeManifestSerializer instance through serializer().
 */
package app.runtime2;

import kotlinx.serialization.KSerializer;

public final class HbSerializerHolder {
    public final KSerializer serializer() {
        return LocalRuntimeManifestSerializer.INSTANCE;
    }
}
