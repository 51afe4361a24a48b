/*
 * Holds one shared a0.b_2 that wraps BotButtons.AllowBackgroundItem with a fixed key.
 */
package app.actions;

public abstract class ButtonComposable {

    public static final a0.b_2 allowBackgroundItem;

    static {
        allowBackgroundItem = new a0.b_2(878188535, BotButtons.AllowBackgroundItem, false);
    }
}
