/*
 * Wraps a PlatformAead built from a KeyTemplate, choosing its mode from a runtime flag and the JVM
 * vendor property.
 */
package app.crypto.aead;

import app.config.Flags;
import app.core.KeyTemplate;

public final class AeadFactory {

    public static final AeadFactory primaryFactory = new AeadFactory(new KeyTemplate(20));

    public static final AeadFactory secondaryFactory = new AeadFactory(new KeyTemplate(24));

    public final PlatformAead aead;

    static {
        new AeadFactory(new KeyTemplate(26));
        new AeadFactory(new KeyTemplate(25));
        new AeadFactory(new KeyTemplate(21));
        new AeadFactory(new KeyTemplate(23));
        new AeadFactory(new KeyTemplate(22));
    }

    /**
     * The mode is chosen once per instance, so primaryFactory and secondaryFactory keep whatever
     * held when the class was initialized. A missing java.vendor property yields mode 1.
     */
    public AeadFactory(final KeyTemplate template) {
        // Mode 2 when the flag is set, 0 on Android, 1 on other Java runtimes.
        if (Flags.enabled.get()) {
            this.aead = new PlatformAead(template, 2);
        } else if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            this.aead = new PlatformAead(template, 0);
        } else {
            this.aead = new PlatformAead(template, 1);
        }
    }

}
