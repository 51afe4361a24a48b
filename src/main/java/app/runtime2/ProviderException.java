/*
 * A checked exception that carries only a message, with no cause and no extra fields.
 */
package app.runtime2;

public final class ProviderException extends Exception {
   public ProviderException(String message) {
      super(message);
   }
}
