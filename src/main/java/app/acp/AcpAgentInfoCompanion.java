/*
 * Returns the single shared AcpAgentInfoSerializer instance from serializer() each call.
 */
package app.acp;

public final class AcpAgentInfoCompanion {
    public final j4.KSerializer serializer() {
        return AcpAgentInfoSerializer.INSTANCE;
    }
}
