/*
 * Holds five shared a0.b_2 values built from fixed keys and lambda instances, created once when
 * the class is first used.
 */
package app.actions;

public abstract class DialogComposables {

    public static final a0.b_2 cancelButton;

    static {
        // Reuses the DialogButtonLambdas instance of kind 2, which takes the default branch with
        // the literal label.
        cancelButton = new a0.b_2(-957290813, DialogButtonLambdas.cancelButton, false);
    }

    public static final a0.b_2 noBotRunningItem;

    static {
        noBotRunningItem = new a0.b_2(-2134199631, BotButtons.NoBotRunningItem, false);
    }

    public static final a0.b_2 stopButton;

    static {
        stopButton = new a0.b_2(911985219, BotButtons.StopButton, false);
    }

    public static final a0.b_2 autoStartItem;

    static {
        autoStartItem = new a0.b_2(-173444632, BotButtons.AutoStartItem, false);
    }

    public static final a0.b_2 turnOffButton;

    static {
        turnOffButton = new a0.b_2(1031127142, BotButtons.TurnOffButton, false);
    }
}
