/*
 * Hands out the AcpFsCapabilitiesSerializer singleton for the AcpFsCapabilities type.
 */
package app.acp;

public final class AcpFsCapabilitiesCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpFsCapabilitiesSerializer.INSTANCE;
    }
}
