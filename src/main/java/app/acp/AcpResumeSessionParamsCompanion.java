/*
 * Hands out the AcpResumeSessionParamsSerializer singleton from serializer() with no state.
 */
package app.acp;

public final class AcpResumeSessionParamsCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpResumeSessionParamsSerializer.INSTANCE;
    }
}
