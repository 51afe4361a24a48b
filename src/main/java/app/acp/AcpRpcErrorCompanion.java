/*
 * Exposes the static instance field of AcpRpcErrorSerializer through serializer().
 */
package app.acp;

public final class AcpRpcErrorCompanion {
    public final j4.KSerializer serializer() {
        return AcpRpcErrorSerializer.INSTANCE;
    }
}
