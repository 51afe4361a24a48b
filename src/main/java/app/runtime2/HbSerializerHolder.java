/*
 * Gives callers the LocalRuntimeManifest serializer through serializer().
 */
package app.runtime2;

import kotlinx.serialization.KSerializer;

public final class HbSerializerHolder {
    public final KSerializer serializer() {
        return LocalRuntimeManifest.Companion.serializer();
    }
}
