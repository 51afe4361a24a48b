/*
 * Hands out the AcpInitializeResultSerializer singleton as the serializer for that type.
 */
package app.acp;

public final class AcpInitializeResultCompanion {
    public final j4.KSerializer serializer() {
        return AcpInitializeResultSerializer.INSTANCE;
    }
}
