/*
 * Returns the single AcpClientInfoSerializer instance whenever serializer() is called.
 */
package app.acp;

public final class AcpClientInfoCompanion {
    public final j4.KSerializer serializer() {
        return AcpClientInfoSerializer.INSTANCE;
    }
}
