/*
 * Returns AcpElicitationCapabilitiesSerializer's static instance field as the serializer.
 */
package app.acp;

public final class AcpElicitationCapabilitiesCompanion {
    public final j4.KSerializer serializer() {
        return AcpElicitationCapabilitiesSerializer.INSTANCE;
    }
}
