/*
 * Declares one method, text, through which an implementer supplies label text.
 */
package app.chat;

public interface LabelSource {
    /** Returns the label text. */
    String text();
}
