/*
 * Returns the shared AcpSetConfigOptionParamsSerializer instance from serializer() each call.
 */
package app.acp;

public final class AcpSetConfigOptionParamsCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpSetConfigOptionParamsSerializer.INSTANCE;
    }
}
