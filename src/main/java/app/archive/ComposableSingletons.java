/*
 * Creates, once at class initialization, the shared restartable lambdas for this package's
 * composable bodies. Each one wraps a fixed Function2 from ComposableContent or
 * ArchiveContentFactory under its own integer key, always with the flag false. Because the fields
 * are static and final, every caller shares the same wrapper objects. The class has no instance
 * members and is used only through these fields.
 */
package app.archive;

import app.compose.RestartableLambda;

public abstract class ComposableSingletons {

    /**
     * Field suffixes do not follow the variant numbers, so check the pairing in the static block
     * before reusing a field.
     */
    public static final RestartableLambda composableLambda0;

    public static final RestartableLambda composableLambda1;

    public static final RestartableLambda composableLambda2;

    public static final RestartableLambda composableLambda3;

    public static final RestartableLambda composableLambda4;

    public static final RestartableLambda composableLambda5;

    public static final RestartableLambda composableLambda6;

    public static final RestartableLambda composableLambda7;

    public static final RestartableLambda composableLambda8;

    public static final RestartableLambda composableLambda9;

    public static final RestartableLambda composableLambda10;

    public static final RestartableLambda composableLambda11;

    public static final RestartableLambda composableLambda12;

    public static final RestartableLambda composableLambda13;

    public static final RestartableLambda composableLambda14;

    public static final RestartableLambda composableLambda15;

    public static final RestartableLambda composableLambda16;

    public static final RestartableLambda composableLambda17;

    public static final RestartableLambda composableLambda18;

    public static final RestartableLambda composableLambda19;

    public static final RestartableLambda composableLambda20;

    public static final RestartableLambda composableLambda21;

    static {
        // Reading ComposableContent.variant0 triggers that class's own initialization first, so no
        // variant is null when wrapped. No two lambdas here share a key.
        composableLambda0 = new RestartableLambda(-1179954950, ComposableContent.variant0, false);
        // Fields 1 to 6 take variants 8 and 12 to 16. Fields 11, 12 and 14 to 21 take the
        // remaining variants in rising order.
        composableLambda1 = new RestartableLambda(715269713, ComposableContent.variant8, false);
        composableLambda2 = new RestartableLambda(-1509433759, ComposableContent.variant12, false);
        composableLambda3 = new RestartableLambda(-1876241000, ComposableContent.variant13, false);
        // This lambda and composableLambda17 wrap variants 14 and 6, which draw the same icon and
        // label under different keys.
        composableLambda4 = new RestartableLambda(-393913456, ComposableContent.variant14, false);
        composableLambda5 = new RestartableLambda(300453256, ComposableContent.variant15, false);
        composableLambda6 = new RestartableLambda(1507596005, ComposableContent.variant16, false);
        // Fields 7 to 10, and field 13, wrap bodies from ArchiveContentFactory instead of
        // ComposableContent.
        composableLambda7 = new RestartableLambda(-1853470253, ArchiveContentFactory.listItemLabel, false);
        composableLambda8 = new RestartableLambda(-713399689, ArchiveContentFactory.listItemSpacer, false);
        composableLambda9 = new RestartableLambda(-1854130902, ArchiveContentFactory.textButtonLabel, false);
        composableLambda10 = new RestartableLambda(-1468268500, ArchiveContentFactory.textButtonAltLabel, false);
        composableLambda11 = new RestartableLambda(-837317198, ComposableContent.variant1, false);
        composableLambda12 = new RestartableLambda(1932223397, ComposableContent.variant2, false);
        composableLambda13 = new RestartableLambda(-588288676, ArchiveContentFactory.filledTonalButtonLabel, false);
        composableLambda14 = new RestartableLambda(1925312782, ComposableContent.variant3, false);
        composableLambda15 = new RestartableLambda(1960136719, ComposableContent.variant4, false);
        composableLambda16 = new RestartableLambda(95156488, ComposableContent.variant5, false);
        composableLambda17 = new RestartableLambda(-1891778427, ComposableContent.variant6, false);
        composableLambda18 = new RestartableLambda(1682046349, ComposableContent.variant7, false);
        composableLambda19 = new RestartableLambda(2134135248, ComposableContent.variant9, false);
        composableLambda20 = new RestartableLambda(650022788, ComposableContent.variant10, false);
        composableLambda21 = new RestartableLambda(1315757831, ComposableContent.variant11, false);

    }
}
