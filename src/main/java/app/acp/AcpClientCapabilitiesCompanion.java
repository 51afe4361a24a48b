/*
 * Returns the shared AcpClientCapabilitiesSerializer instance from serializer() each time.
 */
package app.acp;

public final class AcpClientCapabilitiesCompanion {
    public final j4.KSerializer serializer() {
        return AcpClientCapabilitiesSerializer.INSTANCE;
    }
}
