/*
 * Returns the shared AcpInitializeParamsSerializer instance from serializer(), keeping no state.
 */
package app.acp;

public final class CodexRef {
    public final j4.KSerializer serializer() {
        return AcpInitializeParamsSerializer.INSTANCE;
    }
}
