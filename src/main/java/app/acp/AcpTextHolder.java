/*
 * Declares a single method, text(), through which implementers expose a String.
 */
package app.acp;

public interface AcpTextHolder {
    String text();
}
