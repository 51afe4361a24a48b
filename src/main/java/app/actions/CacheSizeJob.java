/*
 * Counts the entries that ProcessScanner.listProcesses returns for the captured file and yields
 * that count as an Integer. invoke first builds a fresh copy through create, then runs
 * invokeSuspend on that copy.
 */
package app.actions;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Regex;
import kotlinx.coroutines.CoroutineScope;
import java.io.File;

public final class CacheSizeJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final File file;

    public CacheSizeJob(File file, Continuation completion) {
        super(2, completion);
        this.file = file;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        // Only the file carries over and the value argument is ignored, so every copy scans the
        // same file.
        return new CacheSizeJob(file, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((CacheSizeJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(result);
        Regex pattern = ProcessScanner.pattern;
        return new Integer(ProcessScanner.listProcesses(this.file).size());
    }
}
