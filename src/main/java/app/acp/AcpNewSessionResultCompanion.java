/*
 * Exposes the static serializer field of AcpNewSessionResultSerializer through serializer().
 */
package app.acp;

public final class AcpNewSessionResultCompanion {
    public final j4.KSerializer serializer() {
        return AcpNewSessionResultSerializer.serializer;
    }
}
