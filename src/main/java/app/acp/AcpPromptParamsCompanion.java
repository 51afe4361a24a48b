/*
 * Hands out the AcpPromptParamsSerializer singleton as that type's serializer.
 */
package app.acp;

public final class AcpPromptParamsCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AcpPromptParamsSerializer.INSTANCE;
    }
}
