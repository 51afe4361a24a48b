/*
 * Holds six ready-made a0.b_2 values, each pairing a fixed int key with a shared lambda instance
 * from BotButtons or DialogButtonLambdas and the flag false. The static blocks run in order on
 * first use of this class, which also initializes the lambda classes they reference.
 */
package app.actions;

public abstract class ButtonComposables {

    public static final a0.b_2 textButtonFirst;

    static {
        textButtonFirst = new a0.b_2(1958022373, BotButtons.TextButtonFirst, false);
    }

    public static final a0.b_2 closeButton;

    static {
        closeButton = new a0.b_2(-307086163, DialogButtonLambdas.closeButton, false);
    }

    public static final a0.b_2 outlinedButtonFirst;

    static {
        outlinedButtonFirst = new a0.b_2(-325994411, BotButtons.OutlinedButtonFirst, false);
    }

    public static final a0.b_2 textButtonSecond;

    static {
        textButtonSecond = new a0.b_2(-38640063, BotButtons.TextButtonSecond, false);
    }

    public static final a0.b_2 okButton;

    static {
        okButton = new a0.b_2(-1229672827, DialogButtonLambdas.okButton, false);
    }

    public static final a0.b_2 outlinedButtonSecond;

    static {
        outlinedButtonSecond = new a0.b_2(1103676999, BotButtons.OutlinedButtonSecond, false);
    }
}
