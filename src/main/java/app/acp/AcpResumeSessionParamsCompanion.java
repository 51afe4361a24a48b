/*
 * Hands out the AcpResumeSessionParamsSerializer singleton from serializer() with no state.
 */
package app.acp;

public final class AcpResumeSessionParamsCompanion {
    public final j4.KSerializer serializer() {
        return AcpResumeSessionParamsSerializer.INSTANCE;
    }
}
