/*
 * Returns the single shared AcpAgentInfoSerializer instance from serializer() each call.
 */
package app.acp;

public final class AcpAgentInfoCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpAgentInfoSerializer.INSTANCE;
    }
}
