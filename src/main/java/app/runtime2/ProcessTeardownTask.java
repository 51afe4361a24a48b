/*
 * Two teardown jobs for a ProcessTerminalSession, chosen by kind. Kind 0 waits for the shell to
 * exit and then releases the session's resources; any other kind ends the process and removes its
 * log file.
 */
package app.runtime2;

import kotlin.Result;
import kotlinx.coroutines.flow.MutableStateFlow;
import android.util.Log;
import app.chat.ChatUtilsKt;

import java.io.File;
import java.util.concurrent.Future;

public final class ProcessTeardownTask implements Runnable {
    public final int kind;
    public final ProcessTerminalSession terminal;

    public ProcessTeardownTask(ProcessTerminalSession processTerminalSession, int kind) {
        this.kind = kind;
        this.terminal = processTerminalSession;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Publish the exit code (-1 if waiting failed) and release the session's executors.
                ProcessTerminalSession session = this.terminal;
                MutableStateFlow stateFlow = session.stateFlow;
                Object exitCode;
                try {
                    // This blocks until the process ends. An interrupt or other failure is caught
                    // and handed to ChatUtilsKt.createFailure.
                    exitCode = session.process.waitFor();
                } catch (Throwable th) {
                    exitCode = ChatUtilsKt.createFailure(th);
                }
                if (exitCode instanceof Result.Failure) {
                    exitCode = -1;
                }
                // The exit code is published before the writer and scheduler are shut down.
                stateFlow.setValue(exitCode);
                session.writer.shutdown();
                // pendingText and resizeTask are cleared together under session.lock.
                // cancel(false) lets a resize that is already running finish instead of
                // interrupting it.
                synchronized (session.lock) {
                    session.pendingText = null;
                    Future future = session.resizeTask;
                    if (future != null) {
                        future.cancel(false);
                    }
                    session.resizeTask = null;
                }
                // shutdownNow also drops queued tasks and interrupts running ones.
                session.scheduler.shutdownNow();
                break;
            default:
                ProcessTerminalSession closingSession = this.terminal;
                try {
                    if (closingSession.process.isAlive()) {
                        // onExit runs only for a live process. A RuntimeException it throws is
                        // logged, and teardown continues.
                        closingSession.onExit.invoke(closingSession.process);
                    }
                } catch (RuntimeException e) {
                    Log.w("ProcessTerminalSession", "Could not end the shell's process tree", e);
                } finally {
                    // The finally block forces the process down and deletes the log file even when
                    // onExit failed.
                    closingSession.process.destroyForcibly();
                    File file = closingSession.logFile;
                    if (file != null) {
                        file.delete();
                    }
                }
                break;
        }
    }
}
