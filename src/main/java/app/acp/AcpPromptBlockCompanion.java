/*
 * Supplies the static serializer held by AcpPromptBlockSerializer for prompt blocks.
 */
package app.acp;

public final class AcpPromptBlockCompanion {
    public final j4.KSerializer serializer() {
        return AcpPromptBlockSerializer.serializer;
    }
}
