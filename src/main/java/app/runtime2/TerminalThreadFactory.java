/*
 * Names each thread "terminal-input" for kind 0 or "terminal-resize" for any other kind. Both are
 * marked daemon so they do not hold the JVM open at exit.
 */
package app.runtime2;

import java.util.concurrent.ThreadFactory;

public final class TerminalThreadFactory implements ThreadFactory {
    public final int kind;

    public TerminalThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (this.kind) {
            case 0: {
                Thread inputThread = new Thread(r, "terminal-input");
                inputThread.setDaemon(true);
                return inputThread;
            }
            // Every kind other than 0, negatives included, gets the resize name.
            default: {
                Thread resizeThread = new Thread(r, "terminal-resize");
                resizeThread.setDaemon(true);
                return resizeThread;
            }
        }
    }
}
