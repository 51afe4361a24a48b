/*
 * Returns the shared AcpNewSessionParamsSerializer instance whenever serializer() is called.
 */
package app.acp;

public final class AcpNewSessionParamsCompanion {
    public final j4.KSerializer serializer() {
        return AcpNewSessionParamsSerializer.INSTANCE;
    }
}
