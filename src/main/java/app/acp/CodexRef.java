/*
 * Returns the shared AcpInitializeParamsSerializer instance from serializer(), keeping no state.
 */
package app.acp;

public final class CodexRef {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpInitializeParamsSerializer.INSTANCE;
    }
}
