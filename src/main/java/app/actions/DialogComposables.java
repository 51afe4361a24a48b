/*
 * Holds five shared ComposableLambdaImpl values built from fixed keys and lambda instances, created once when
 * the class is first used.
 */
package app.actions;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class DialogComposables {

    public static final ComposableLambdaImpl cancelButton;

    static {
        // Reuses the DialogButtonLambdas instance of kind 2, which takes the default branch with
        // the literal label.
        cancelButton = new ComposableLambdaImpl(-957290813, false, DialogButtonLambdas.cancelButton);
    }

    public static final ComposableLambdaImpl noBotRunningItem;

    static {
        noBotRunningItem = new ComposableLambdaImpl(-2134199631, false, BotButtons.NoRunningItem);
    }

    public static final ComposableLambdaImpl stopButton;

    static {
        stopButton = new ComposableLambdaImpl(911985219, false, BotButtons.StopLabel);
    }

    public static final ComposableLambdaImpl autoStartItem;

    static {
        autoStartItem = new ComposableLambdaImpl(-173444632, false, BotButtons.AutoStartItem);
    }

    public static final ComposableLambdaImpl turnOffButton;

    static {
        turnOffButton = new ComposableLambdaImpl(1031127142, false, BotButtons.TurnOffLabel);
    }
}
