/*
 * Holds five ComposableLambdaImpl values created once when the class initializes, each from a fixed int, a
 * PreviewState or CodexRef constant and false.
 */
package app.settings;

import androidx.compose.runtime.internal.ComposableLambdaImpl;


/**
 * Abstract and made only of static fields, so its values are read through the class name.
 */
public abstract class RouterRowLambdas {
    public static final ComposableLambdaImpl routerRowLambda1;
    public static final ComposableLambdaImpl routerRowLambda2;
    public static final ComposableLambdaImpl routerRowLambda3;
    public static final ComposableLambdaImpl routerRowLambda4;
    public static final ComposableLambdaImpl routerRowLambda5;

    static {
        // Rows 1 and 5 take PreviewState constants, while rows 2 to 4 take CodexRef constants.
        PreviewState previewState = PreviewState.firstRouterRow;
        routerRowLambda1 = new ComposableLambdaImpl(870416469, false, previewState);
        CodexRef codexRef = CodexRef.secondRouterRow;
        routerRowLambda2 = new ComposableLambdaImpl(-24386374, false, codexRef);
        CodexRef codexRef2 = CodexRef.thirdRouterRow;
        routerRowLambda3 = new ComposableLambdaImpl(204036326, false, codexRef2);
        CodexRef codexRef3 = CodexRef.fourthRouterRow;
        routerRowLambda4 = new ComposableLambdaImpl(-500823995, false, codexRef3);
        PreviewState previewState2 = PreviewState.fifthRouterRow;
        routerRowLambda5 = new ComposableLambdaImpl(1891906941, false, previewState2);
    }
}
