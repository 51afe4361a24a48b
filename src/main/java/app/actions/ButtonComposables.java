/*
 * Holds six ready-made ComposableLambdaImpl values, each pairing a fixed int key with a shared lambda instance
 * from BotButtons or DialogButtonLambdas and the flag false. The static blocks run in order on
 * first use of this class, which also initializes the lambda classes they reference.
 */
package app.actions;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

public abstract class ButtonComposables {

    public static final ComposableLambdaImpl textButtonFirst;

    static {
        textButtonFirst = new ComposableLambdaImpl(1958022373, false, BotButtons.TextButtonLabel);
    }

    public static final ComposableLambdaImpl closeButton;

    static {
        closeButton = new ComposableLambdaImpl(-307086163, false, DialogButtonLambdas.closeButton);
    }

    public static final ComposableLambdaImpl outlinedButtonFirst;

    static {
        outlinedButtonFirst = new ComposableLambdaImpl(-325994411, false, BotButtons.OutlinedButtonLabel);
    }

    public static final ComposableLambdaImpl textButtonSecond;

    static {
        textButtonSecond = new ComposableLambdaImpl(-38640063, false, BotButtons.AlternateTextButtonLabel);
    }

    public static final ComposableLambdaImpl okButton;

    static {
        okButton = new ComposableLambdaImpl(-1229672827, false, DialogButtonLambdas.okButton);
    }

    public static final ComposableLambdaImpl outlinedButtonSecond;

    static {
        outlinedButtonSecond = new ComposableLambdaImpl(1103676999, false, BotButtons.AccentOutlinedButtonLabel);
    }
}
