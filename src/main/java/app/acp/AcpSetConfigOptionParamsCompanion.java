/*
 * Returns the shared AcpSetConfigOptionParamsSerializer instance from serializer() each call.
 */
package app.acp;

public final class AcpSetConfigOptionParamsCompanion {
    public final j4.KSerializer serializer() {
        return AcpSetConfigOptionParamsSerializer.INSTANCE;
    }
}
