/*
 * Runs as a coroutine body that reads the agent's stdout line by line and passes each line to
 * client.dispatch. It stops when the stream ends, the client is closed, or the scope check fails.
 * A failure on a single line goes to clientHandler without stopping the loop. Every exit path
 * calls client.close, with either the failure or an end-of-stream EOFException.
 */
package app.acp;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CancellationException;

public final class AcpStdoutReader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final InputStream stream;
    public final AcpClient client;
    public Object value;
    public final CoroutineScope scope;

    public AcpStdoutReader(InputStream inputStream, AcpClient acpClient, CoroutineScope colorRef, Continuation continuation) {
        super(2, continuation);
        this.stream = inputStream;
        this.client = acpClient;
        this.scope = colorRef;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the constructor inputs into a new instance and keeps obj in value, where
        // invokeSuspend reads it back as the coroutine scope.
        AcpStdoutReader acpStdoutReader = new AcpStdoutReader(this.stream, this.client, (CoroutineScope) this.scope, continuation);
        acpStdoutReader.value = obj;
        return acpStdoutReader;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the whole body on a new instance right away and returns Unit; the body has no
        // suspension point, so the caller waits until reading finishes.
        AcpStdoutReader create = (AcpStdoutReader) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        create.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        EOFException eof = new EOFException("ACP agent stdout closed");
        Throwable e = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.stream, Charsets.UTF_8));
            try {
                // readLine blocks between checks, so a closed client or a failed scope check is
                // only noticed after the next line arrives or the stream ends.
                while (CoroutineScopeKt.isActive(coroutineScope) && !this.client.closed.get()) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    try {
                        // A cancellation from dispatch is rethrown and ends reading; any other
                        // failure goes to clientHandler, and reading moves on to the next line.
                        this.client.dispatch((CoroutineScope) this.scope, line);
                    } catch (CancellationException e2) {
                        throw e2;
                    } catch (Throwable t) {
                        this.client.clientHandler.invoke(t);
                    }
                }
            } catch (Throwable th3) {
                // Close the reader, keeping th3 as the primary failure
                CloseableKt.closeFinally(reader, th3);
                throw th3;
            }
            CloseableKt.closeFinally(reader, null);
        } catch (CancellationException e3) {
            // Cancellation closes the client with the cancellation itself and propagates, skipping
            // the final close below.
            this.client.close(e3);
            throw e3;
        } catch (Throwable th) {
            // Other failures are reported only while the client is still open. If the handler
            // itself throws, the client is closed with the original failure and the handler's
            // exception propagates.
            e = th;
            try {
                if (!this.client.closed.get()) {
                    this.client.clientHandler.invoke(e);
                }
            } catch (Throwable th2) {
                this.client.close(e);
                throw th2;
            }
        }
        // A normal end of stream, or an exit through the loop checks, closes the client with the
        // prepared EOFException; otherwise the caught failure is used.
        this.client.close(e != null ? e : eof);
        return Unit.INSTANCE;
    }
}
