/*
 * Runs one blocking step on a java.lang.Process: it either closes the process's stdin or waits for
 * the process to end.
 */
package app.runtime2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Kind 0 closes the process's stdin; any other kind waits for the process to exit.
public final class ProcessCloseOrWaitAction implements Function0 {
    public final int kind;
    public final Process process;

    public ProcessCloseOrWaitAction(Process process, int kind) {
        this.kind = kind;
        this.process = process;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    this.process.getOutputStream().close();
                    return Unit.INSTANCE;
                default:
                    // waitFor blocks until the process exits and yields its exit code, boxed as
                    // the result.
                    return Integer.valueOf(this.process.waitFor());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
