/*
 * Gives callers the static serializer field of AcpPermissionOutcomeSerializer, unchanged.
 */
package app.acp;

public final class AcpPermissionOutcomeCompanion {
    public final j4.KSerializer serializer() {
        return AcpPermissionOutcomeSerializer.serializer;
    }
}
