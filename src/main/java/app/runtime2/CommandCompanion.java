/*
 * Stateless holder whose serializer() always returns the shared Command.instance.
 */
package app.runtime2;

import kotlinx.serialization.KSerializer;

public final class CommandCompanion {
    public CommandCompanion() {
    }

    public final KSerializer serializer() {
        return Command.instance;
    }
}
