/*
 * Gives callers the shared ClaudeSessionRecordSerializer instance through serializer().
 */
package app.runtime2;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder {
    public final KSerializer serializer() {
        return ClaudeSessionRecordSerializer.INSTANCE;
    }
}
