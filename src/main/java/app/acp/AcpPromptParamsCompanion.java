/*
 * Hands out the AcpPromptParamsSerializer singleton as that type's serializer.
 */
package app.acp;

public final class AcpPromptParamsCompanion {
    public final j4.KSerializer serializer() {
        return AcpPromptParamsSerializer.INSTANCE;
    }
}
