/*
 * Supplies the AcpPromptResultSerializer singleton for callers that need that serializer.
 */
package app.acp;

public final class AcpPromptResultCompanion {
    public final j4.KSerializer serializer() {
        return AcpPromptResultSerializer.INSTANCE;
    }
}
