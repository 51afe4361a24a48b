/*
 * Returns the static serializer held by AcpPermissionOptionSerializer for that type.
 */
package app.acp;

public final class AcpPermissionOptionCompanion {
    public final j4.KSerializer serializer() {
        return AcpPermissionOptionSerializer.serializer;
    }
}
