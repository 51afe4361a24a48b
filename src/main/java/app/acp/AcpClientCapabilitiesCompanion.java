/*
 * Returns the shared AcpClientCapabilitiesSerializer instance from serializer() each time.
 */
package app.acp;

public final class AcpClientCapabilitiesCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpClientCapabilitiesSerializer.INSTANCE;
    }
}
