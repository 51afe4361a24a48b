/*
 * Holds five ComposableLambdaImpl values created once when the class initializes, each from a fixed int, a
 * PreviewState or CodexRef constant and false.
 */
package app.settings;

import androidx.compose.runtime.internal.ComposableLambdaImpl;


/**
 * Abstract and made only of static fields, so its values are read through the class name.
 */
public abstract class HistoryRowLambdas {
    public static final ComposableLambdaImpl historyRowLambda1;
    public static final ComposableLambdaImpl historyRowLambda2;
    public static final ComposableLambdaImpl historyRowLambda3;
    public static final ComposableLambdaImpl historyRowLambda4;
    public static final ComposableLambdaImpl historyRowLambda5;

    static {
        // Rows 1, 4 and 5 take PreviewState constants, while rows 2 and 3 take CodexRef constants.
        PreviewState previewState = PreviewState.firstHistoryRow;
        historyRowLambda1 = new ComposableLambdaImpl(-1272051883, false, previewState);
        CodexRef codexRef = CodexRef.secondHistoryRow;
        historyRowLambda2 = new ComposableLambdaImpl(1905357158, false, codexRef);
        CodexRef codexRef2 = CodexRef.thirdHistoryRow;
        historyRowLambda3 = new ComposableLambdaImpl(-880509660, false, codexRef2);
        PreviewState previewState2 = PreviewState.fourthHistoryRow;
        historyRowLambda4 = new ComposableLambdaImpl(-1405035320, false, previewState2);
        PreviewState previewState3 = PreviewState.fifthHistoryRow;
        historyRowLambda5 = new ComposableLambdaImpl(1996338317, false, previewState3);
    }
}
