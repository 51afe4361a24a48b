/*
 * Hands out the AcpInitializeResultSerializer singleton as the serializer for that type.
 */
package app.acp;

public final class AcpInitializeResultCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpInitializeResultSerializer.INSTANCE;
    }
}
