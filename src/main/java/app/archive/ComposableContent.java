/*
 * Holds seventeen small composable bodies in one Function2 class and picks the body by the index
 * fixed at construction. Each body draws either an icon, usually with a label from a string
 * resource, or a single line of text. The shared variant instances are the ones
 * ComposableSingletons wraps in restartable lambdas. The Composer passed in is used both to look
 * up labels and colors and to record what is drawn. Every body returns Unit.INSTANCE, whether it
 * draws or skips.
 */
package app.archive;

import androidx.compose.ui.res.StringResources_androidKt;
import app.compose.MangledComposablesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.chat.ChatUtilsKt;
import app.chat.ui.ComposeUtils;
import androidx.compose.runtime.Composer;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.ClearKt;
import androidx.compose.material.icons.filled.ErrorKt;
import androidx.compose.material.icons.filled.SettingsKt;
import androidx.compose.material.icons.filled.WarningKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import app.runtime2.RangeUtils;
import app.theme.SpacingDefaults;

public final class ComposableContent implements Function2 {

    /**
     * The static instances cover every index from 0 to 16. Index 16 reaches the default branch, as
     * any other value would.
     */
    public static final ComposableContent variant0 = new ComposableContent(0);

    public static final ComposableContent variant1 = new ComposableContent(1);

    public static final ComposableContent variant2 = new ComposableContent(2);

    public static final ComposableContent variant3 = new ComposableContent(3);

    public static final ComposableContent variant4 = new ComposableContent(4);

    public static final ComposableContent variant5 = new ComposableContent(5);

    public static final ComposableContent variant6 = new ComposableContent(6);

    public static final ComposableContent variant7 = new ComposableContent(7);

    public static final ComposableContent variant8 = new ComposableContent(8);

    public static final ComposableContent variant9 = new ComposableContent(9);

    public static final ComposableContent variant10 = new ComposableContent(10);

    public static final ComposableContent variant11 = new ComposableContent(11);

    public static final ComposableContent variant12 = new ComposableContent(12);

    public static final ComposableContent variant13 = new ComposableContent(13);

    public static final ComposableContent variant14 = new ComposableContent(14);

    public static final ComposableContent variant15 = new ComposableContent(15);

    public static final ComposableContent variant16 = new ComposableContent(16);

    /**
     * Selects the switch branch in invoke and never changes after construction.
     */
    public final int index;

    public ComposableContent(int i) {
        this.index = i;
    }

    // Each case skips when the changed flags report nothing new and the composer allows skipping.
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        int changed;
        // Every branch first casts composerArg to Composer and changedArg to Number, so other
        // argument types throw ClassCastException before anything is drawn.
        switch (this.index) {
            case 0:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                // Only the two lowest bits of the changed value enter the skip test, and every
                // branch uses the same test.
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The label is looked up through the composer on every draw that is not
                    // skipped and is passed as the icon's label argument.
                    String label = StringResources_androidKt.stringResource(2131755237, composer, 0);
                    MangledComposablesKt.Icon(ComposeUtils.validCloseIcon(), label, null, 0L, composer, 0, 12);
                }
                return Unit.INSTANCE;
            // Text-only body. Every optional text parameter is left at a zero or null default, and
            // the final mask matches the other plain text bodies.
            case 1:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755165, composer, 0);
                    MangledComposablesKt.Text(label, null, 0L, 0L, null,
                            null, null, 0L, null, null,
                            0L, 0, false, 0,
                            0, null, null, composer, 0, 0, 131070);

                }
                return Unit.INSTANCE;
            // The only body that builds a modifier. It starts from
            // the empty Modifier, runs it through one layout helper with
            // SpacingDefaults.small and another with 32, and tints the themed icon with the
            // container color.
            case 2:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    ImageVector icon = RangeUtils.currentTheme();
                    // Read from LocalColorScheme through the composer on each draw rather than stored,
                    // so the tint follows the colors in the current composition.
                    long containerColor = MangledComposablesKt.primaryContainer((ColorScheme) composer.consume(ColorSchemeKt.getLocalColorScheme()));

                    MangledComposablesKt.Icon(icon, null,
                            MangledComposablesKt.size(MangledComposablesKt.padding(Modifier.Companion, SpacingDefaults.INSTANCE.getSmall()), 32),
                            containerColor, composer, 432, 0);

                }
                return Unit.INSTANCE;
            // Same shape as variant 1 with a different label resource.
            case 3:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755175, composer, 0);
                    MangledComposablesKt.Text(
                            label, null, 0L, 0L, null,
                            null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
                    );

                }
                return Unit.INSTANCE;
            // Placeholder icon with a null label. Like the other unlabeled icons here, it passes
            // 48 where labeled icons pass 0.
            case 4:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    MangledComposablesKt.Icon(RangeUtils.getPlaceholderIcon(), null, null, 0L, composer, 48, 12);
                }
                return Unit.INSTANCE;
            // Clear icon, labeled from its own string resource.
            case 5:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755605, composer, 0);
                    MangledComposablesKt.Icon(ClearKt.getClear(Icons.Filled.INSTANCE), label, null, 0L, composer, 0, 12);
                }
                return Unit.INSTANCE;
            // Draws the same more-vert icon and label as variant 14.
            case 6:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755171, composer, 0);
                    MangledComposablesKt.Icon(ChatUtilsKt.moreVertIcon(), label, null, 0L, composer, 0, 12);
                }
                return Unit.INSTANCE;
            // Shows as text the same label resource that variant 12 attaches to its error icon.
            case 7:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755173, composer, 0);
                    MangledComposablesKt.Text(
                            label, null, 0L, 0L, null,
                            null, null, 0L, null, null, 0L, 0,
                            false, 0, 0, null, null, composer, 0, 0, 131070
                    );
                }
                return Unit.INSTANCE;
            // Settings icon, labeled from its own string resource.
            case 8:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755942, composer, 0);
                    MangledComposablesKt.Icon(SettingsKt.getSettings(Icons.Filled.INSTANCE), label, null, 0L, composer, 0, 12);
                }
                return Unit.INSTANCE;
            // Error icon with a null label; the default branch does the same with the warning
            // icon.
            case 9:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    MangledComposablesKt.Icon(ErrorKt.getError(Icons.Filled.INSTANCE), null, null, 0L, composer, 48, 12);
                }
                return Unit.INSTANCE;
            // Unlike the other text bodies, it passes the text color from LocalColorScheme as the third
            // argument together with a different final mask. Variant 13 uses the same label on a
            // warning icon.
            case 10:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755167, composer, 0);
                    MangledComposablesKt.Text(
                            label, null, MangledComposablesKt.onSurface((ColorScheme) composer.consume(ColorSchemeKt.getLocalColorScheme())), 0L, null,
                            null, null, 0L, null, null, 0L, 0,
                            false, 0, 0, null, null, composer, 0, 0, 131066
                    );
                }
                return Unit.INSTANCE;
            // Tints the warning icon with the theme's text color and passes 4 rather than 12 as
            // the last argument. It is one of only two icon calls here that pass a color.
            case 11:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    long textColor = MangledComposablesKt.onSurface((ColorScheme) composer.consume(ColorSchemeKt.getLocalColorScheme()));
                    MangledComposablesKt.Icon(WarningKt.getWarning(Icons.Filled.INSTANCE), null, null, textColor, composer, 48, 4);
                }
                return Unit.INSTANCE;
            // Error icon carrying the label that variant 7 shows as text.
            case 12:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755173, composer, 0);
                    MangledComposablesKt.Icon(ErrorKt.getError(Icons.Filled.INSTANCE), label, null, 0L, composer, 0, 12);
                }
                return Unit.INSTANCE;
            // Warning icon carrying the label that variant 10 shows as text.
            case 13:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755167, composer, 0);
                    MangledComposablesKt.Icon(WarningKt.getWarning(Icons.Filled.INSTANCE), label, null, 0L, composer, 0, 12);
                }
                return Unit.INSTANCE;
            // Duplicate of variant 6 in output, with a separate instance and index.
            case 14:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755171, composer, 0);
                    MangledComposablesKt.Icon(ChatUtilsKt.moreVertIcon(), label, null, 0L, composer, 0, 12);
                }
                return Unit.INSTANCE;
            // Text body with its own label resource and the default text mask.
            case 15:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    String label = StringResources_androidKt.stringResource(2131755163, composer, 0);
                    MangledComposablesKt.Text(
                            label, null, 0L, 0L, null,
                            null, null, 0L, null, null,
                            0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
                    );
                }
                return Unit.INSTANCE;
            // Reached by index 16 and by any index outside 0 to 15. It draws an unlabeled warning
            // icon.
            default:
                composer = (Composer) composerArg;
                changed = ((Number) changedArg).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    MangledComposablesKt.Icon(WarningKt.getWarning(Icons.Filled.INSTANCE), null, null, 0L, composer, 48, 12);
                }
                return Unit.INSTANCE;
        }
    }
}
