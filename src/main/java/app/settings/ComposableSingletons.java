/*
 * Holds five ComposableContent instances created once when the class is initialized, each pairing
 * a fixed integer key with an object from PreviewState or CodexRef and a false argument.
 */
package app.settings;

import app.ui.ComposableContent;

public abstract class ComposableSingletons {
    public static final ComposableContent composableLambda1 = new ComposableContent(-435693454, PreviewState.n, false);
    public static final ComposableContent composableLambda2 = new ComposableContent(-1704967894, PreviewState.o, false);
    public static final ComposableContent composableLambda3 = new ComposableContent(-978142533, PreviewState.p, false);
    public static final ComposableContent composableLambda4 = new ComposableContent(-619274958, CodexRef.J, false);
    public static final ComposableContent composableLambda5 = new ComposableContent(-1086736695, CodexRef.K, false);
}
