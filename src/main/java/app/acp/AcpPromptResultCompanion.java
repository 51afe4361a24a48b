/*
 * Supplies the AcpPromptResultSerializer singleton for callers that need that serializer.
 */
package app.acp;

public final class AcpPromptResultCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpPromptResultSerializer.INSTANCE;
    }
}
