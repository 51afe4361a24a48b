/*
 * Returns the single AcpClientInfoSerializer instance whenever serializer() is called.
 */
package app.acp;

public final class AcpClientInfoCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpClientInfoSerializer.INSTANCE;
    }
}
