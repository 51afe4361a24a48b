/*
 * Stateless holder whose serializer() always returns the shared Command.instance.
 */
package app.runtime2;

public final class CommandCompanion {
    public CommandCompanion() {
    }

    public final j4.a_2 serializer() {
        return Command.instance;
    }
}
