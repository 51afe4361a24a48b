/*
 * Returns AcpPermissionResponseResultSerializer's static serializer field from serializer(),
 * keeping no state.
 */
package app.acp;

public final class AcpPermissionResponseResultCompanion {
    public final j4.KSerializer serializer() {
        return AcpPermissionResponseResultSerializer.serializer;
    }
}
