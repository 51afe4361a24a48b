/*
 * Holds one shared ComposableLambdaImpl that wraps BotButtons.AllowBackgroundLabel with a fixed key.
 */
package app.actions;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ButtonComposable {

    public static final ComposableLambdaImpl allowBackgroundItem;

    static {
        allowBackgroundItem = new ComposableLambdaImpl(878188535, false, BotButtons.AllowBackgroundLabel);
    }
}
