/*
 * Returns the shared AcpCancelParamsSerializer instance from serializer() on every call.
 */
package app.acp;

public final class AcpCancelParamsCompanion {
    public final j4.KSerializer serializer() {
        return AcpCancelParamsSerializer.INSTANCE;
    }
}
