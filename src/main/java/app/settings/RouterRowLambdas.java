/*
 * Holds five b_2 values created once when the class initializes, each from a fixed int, a
 * PreviewState or CodexRef constant and false.
 */
package app.settings;

import app.ui.b_2;

/**
 * Abstract and made only of static fields, so its values are read through the class name.
 */
public abstract class RouterRowLambdas {
    public static final b_2 routerRowLambda1;
    public static final b_2 routerRowLambda2;
    public static final b_2 routerRowLambda3;
    public static final b_2 routerRowLambda4;
    public static final b_2 routerRowLambda5;

    static {
        // Rows 1 and 5 take PreviewState constants, while rows 2 to 4 take CodexRef constants.
        PreviewState previewState = PreviewState.firstRouterRow;
        routerRowLambda1 = new b_2(870416469, previewState, false);
        CodexRef codexRef = CodexRef.secondRouterRow;
        routerRowLambda2 = new b_2(-24386374, codexRef, false);
        CodexRef codexRef2 = CodexRef.thirdRouterRow;
        routerRowLambda3 = new b_2(204036326, codexRef2, false);
        CodexRef codexRef3 = CodexRef.fourthRouterRow;
        routerRowLambda4 = new b_2(-500823995, codexRef3, false);
        PreviewState previewState2 = PreviewState.fifthRouterRow;
        routerRowLambda5 = new b_2(1891906941, previewState2, false);
    }
}
