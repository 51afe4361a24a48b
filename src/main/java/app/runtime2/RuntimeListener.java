/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package app.runtime2;

public interface RuntimeListener {
}
