/*
 * Returns the shared AcpCancelParamsSerializer instance from serializer() on every call.
 */
package app.acp;

public final class AcpCancelParamsCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpCancelParamsSerializer.INSTANCE;
    }
}
