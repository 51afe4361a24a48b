/*
 * Holds five b_2 values created once when the class initializes, each from a fixed int, a
 * PreviewState or CodexRef constant and false.
 */
package app.settings;

import app.ui.b_2;

/**
 * Abstract and made only of static fields, so its values are read through the class name.
 */
public abstract class HistoryRowLambdas {
    public static final b_2 historyRowLambda1;
    public static final b_2 historyRowLambda2;
    public static final b_2 historyRowLambda3;
    public static final b_2 historyRowLambda4;
    public static final b_2 historyRowLambda5;

    static {
        // Rows 1, 4 and 5 take PreviewState constants, while rows 2 and 3 take CodexRef constants.
        PreviewState previewState = PreviewState.firstHistoryRow;
        historyRowLambda1 = new b_2(-1272051883, previewState, false);
        CodexRef codexRef = CodexRef.secondHistoryRow;
        historyRowLambda2 = new b_2(1905357158, codexRef, false);
        CodexRef codexRef2 = CodexRef.thirdHistoryRow;
        historyRowLambda3 = new b_2(-880509660, codexRef2, false);
        PreviewState previewState2 = PreviewState.fourthHistoryRow;
        historyRowLambda4 = new b_2(-1405035320, previewState2, false);
        PreviewState previewState3 = PreviewState.fifthHistoryRow;
        historyRowLambda5 = new b_2(1996338317, previewState3, false);
    }
}
