/*
 * Runs one blocking step on a java.lang.Process: it either closes the process's stdin or waits for
 * the process to end.
 */
package app.runtime2;

// Kind 0 closes the process's stdin; any other kind waits for the process to exit.
public final class ProcessCloseOrWaitAction implements O3.a_2 {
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
                    return A3.A_2.a;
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
