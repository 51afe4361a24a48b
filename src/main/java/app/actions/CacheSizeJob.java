/*
 * Counts the entries that ProcessScanner.listProcesses returns for the captured file and yields
 * that count as an Integer. invoke first builds a fresh copy through create, then runs
 * invokeSuspend on that copy.
 */
package app.actions;

import java.io.File;

public final class CacheSizeJob extends H3.i_2 implements O3.e_2 {

    public final File file;

    public CacheSizeJob(File file, F3.d_2 completion) {
        this.file = file;
        super(2, completion);
    }

    @Override
    public final F3.d_2 create(final Object value, final F3.d_2 completion) {
        // Only the file carries over and the value argument is ignored, so every copy scans the
        // same file.
        return new CacheSizeJob(file, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((CacheSizeJob) create((Z3.B_2) scope, (F3.d_2) completion)).invokeSuspend(A3.A_2.a);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        final G3.a_2 suspended = G3.a_2.COROUTINE_SUSPENDED;

        g3.b_2.I(result);
        W3.p_2 pattern = ProcessScanner.pattern;
        return new Integer(ProcessScanner.listProcesses(this.file).size());
    }
}
