/*
 * Checked exception that pairs its message with the timeoutMs value given at construction.
 */
package app.runtime2;

public final class ShellTimeoutException extends Exception {
    public final long timeoutMs;

    public ShellTimeoutException(long timeoutMs, String message) {
        super(message);
        this.timeoutMs = timeoutMs;
    }

}
