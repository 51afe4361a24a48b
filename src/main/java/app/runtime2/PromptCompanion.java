/*
 * Stateless holder whose serializer() always returns GitHubReleaseDtoSerializer.INSTANCE.
 */
package app.runtime2;

public final class PromptCompanion {
    public PromptCompanion() {
    }

    public final j4.a_2 serializer() {
        return GitHubReleaseDtoSerializer.INSTANCE;
    }
}
