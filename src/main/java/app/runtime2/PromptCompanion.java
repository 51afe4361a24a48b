/*
 * Stateless holder whose serializer() always returns GitHubReleaseDtoSerializer.INSTANCE.
 */
package app.runtime2;

import kotlinx.serialization.KSerializer;

public final class PromptCompanion {
    public PromptCompanion() {
    }

    public final KSerializer serializer() {
        return GitHubReleaseDtoSerializer.INSTANCE;
    }
}
