/*
 * Renders the last settings section card: three toggle rows, then three navigation rows, with a
 * spacer between rows, all drawn into the Composer passed as the first argument to invoke. The
 * constructor captures the current toggle values, their change callbacks and three click
 * callbacks. invoke hands each value/callback pair to DensityHelper.SettingsItem and each click
 * callback to DensityHelper.SettingsEntry. Two of the row icons are vector images built lazily and
 * stored in static fields of other classes. The first composition pays for building the paths, and
 * every later one reuses the cached image.
 */
package app.settings;

import app.compose.MangledComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.SolidColor;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.graphics.vector.VectorKt;
import app.util.HashUtils;
import androidx.compose.ui.res.StringResources_androidKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.chat.ChatUtilsKt;
import app.chat.DensityHelper;
import app.preview.CharPredicates;
import app.runtime2.AccountScreensKt;
import app.runtime2.RuntimeUtils;

public final class SettingsScreenContent implements Function2 {
    /**
     * These values are only read here, never written; any change leaves through the matching
     * Function1 field, so a new toggle state only shows up once a new instance is built with new
     * values.
     */
    public final boolean $enabled;
    public final Function1 $onEnabledChange;
    public final boolean $premiumEnabled;
    public final Function1 $onPremiumEnabledChange;
    public final boolean $secureModeEnabled;
    public final Function1 $onSecureModeChange;
    /**
     * Zero-argument click handlers for the three navigation rows at the bottom; they are passed to
     * SettingsEntry unchanged.
     */
    public final Function0 $onShowAbout;
    public final Function0 $onShowPrivacy;
    public final Function0 $onShowTerms;

    public SettingsScreenContent(boolean enabled, Function1 onEnabledChange, boolean premiumEnabled, Function1 onPremiumEnabledChange, boolean secureModeEnabled, Function1 onSecureModeChange, Function0 onShowAbout, Function0 onShowPrivacy, Function0 onShowTerms) {
        this.$enabled = enabled;
        this.$onEnabledChange = onEnabledChange;
        this.$premiumEnabled = premiumEnabled;
        this.$onPremiumEnabledChange = onPremiumEnabledChange;
        this.$secureModeEnabled = secureModeEnabled;
        this.$onSecureModeChange = onSecureModeChange;
        this.$onShowAbout = onShowAbout;
        this.$onShowPrivacy = onShowPrivacy;
        this.$onShowTerms = onShowTerms;
    }

    /**
     * Called with the Composer and a changed bit mask, and returns Unit.INSTANCE on both branches.
     * Worked case: changed = 2 with getSkipping() true takes the else branch and emits nothing;
     * changed = 3, or changed = 2 while getSkipping() is false, emits all six rows again.
     */
    @Override // Function2
    public final Object invoke(Object obj, Object changed) {
        ImageVector insightsImage;
        Composer $this$SectionCard = (Composer) obj;
        // Render unless nothing changed and the composer allows skipping
        if ((((Number) changed).intValue() & 3) != 2 || !$this$SectionCard.getSkipping()) {
            // First toggle row: its title is looked up through the composer on every pass, and
            // $enabled with $onEnabledChange go in as the row's value and handler; the null sits
            // where the secure-mode row passes its summary string.
            ImageVector notificationsIcon = RuntimeUtils.notificationsIcon();
            String enabledTitle = StringResources_androidKt.stringResource(2131755992, $this$SectionCard, 0);
            DensityHelper.SettingsItem(0, 48, this.$onEnabledChange, $this$SectionCard, enabledTitle, null, notificationsIcon, this.$enabled, false);
            DensityHelper.SettingsSpacer(0, $this$SectionCard);
            // The icon is built once and cached
            ImageVector premiumImage = ChatUtilsKt.insightsImage;
            // A null field means no composition has built the image yet; because the cache is the
            // static ChatUtilsKt.insightsImage, every piece of code that reads that field shares
            // this one instance.
            if (premiumImage == null) {
                // All four size arguments are 24, so every path coordinate below lies in a 24-unit
                // square.
                ImageVector.Builder imageBuilder = MangledComposablesKt.imageVectorBuilder("Filled.Insights", 24.0F, 24.0F, 24.0F, 24.0F, false);
                int fillType = VectorKt.getDefaultFillType();
                long fillColor = MangledComposablesKt.black();
                SolidColor solidColorBrush = MangledComposablesKt.solidColor(fillColor);
                // Main outline: it starts at (21, 8), alternates short curves around each node
                // with straight relative segments, and returns to (21, 8) through the final
                // curveTo before close().
                PathBuilder vectorPath$iv = HashUtils.startPath(21.0f, 8.0f);
                vectorPath$iv.curveToRelative(-1.45f, 0.0f, -2.26f, 1.44f, -1.93f, 2.51f);
                vectorPath$iv.lineToRelative(-3.55f, 3.56f);
                vectorPath$iv.curveToRelative(-0.3f, -0.09f, -0.74f, -0.09f, -1.04f, 0.0f);
                vectorPath$iv.lineToRelative(-2.55f, -2.55f);
                vectorPath$iv.curveTo(12.27f, 10.45f, 11.46f, 9.0f, 10.0f, 9.0f);
                vectorPath$iv.curveToRelative(-1.45f, 0.0f, -2.27f, 1.44f, -1.93f, 2.52f);
                vectorPath$iv.lineToRelative(-4.56f, 4.55f);
                vectorPath$iv.curveTo(2.44f, 15.74f, 1.0f, 16.55f, 1.0f, 18.0f);
                vectorPath$iv.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f);
                vectorPath$iv.curveToRelative(1.45f, 0.0f, 2.26f, -1.44f, 1.93f, -2.51f);
                vectorPath$iv.lineToRelative(4.55f, -4.56f);
                vectorPath$iv.curveToRelative(0.3f, 0.09f, 0.74f, 0.09f, 1.04f, 0.0f);
                vectorPath$iv.lineToRelative(2.55f, 2.55f);
                vectorPath$iv.curveTo(12.73f, 16.55f, 13.54f, 18.0f, 15.0f, 18.0f);
                vectorPath$iv.curveToRelative(1.45f, 0.0f, 2.27f, -1.44f, 1.93f, -2.52f);
                vectorPath$iv.lineToRelative(3.56f, -3.55f);
                vectorPath$iv.curveTo(21.56f, 12.26f, 23.0f, 11.45f, 23.0f, 10.0f);
                vectorPath$iv.curveTo(23.0f, 8.9f, 22.1f, 8.0f, 21.0f, 8.0f);
                vectorPath$iv.close();
                MangledComposablesKt.addPath(imageBuilder, vectorPath$iv.getNodes(), 0, solidColorBrush);
                // Each sub-shape gets its own brush instance, but all are built from the same
                // fillColor, so the three paths render in a single color.
                SolidColor solidColorBrush2 = MangledComposablesKt.solidColor(fillColor);
                // Second shape is a small closed outline made only of relative straight segments
                // from an offset start point, with steps of about 2 and 0.93 units.
                PathBuilder vectorPath$iv2 = HashUtils.startArc(15.0f, 9.0f, 0.94f, -2.07f);
                vectorPath$iv2.lineToRelative(2.06f, -0.93f);
                vectorPath$iv2.lineToRelative(-2.06f, -0.93f);
                vectorPath$iv2.lineToRelative(-0.94f, -2.07f);
                vectorPath$iv2.lineToRelative(-0.92f, 2.07f);
                vectorPath$iv2.lineToRelative(-2.08f, 0.93f);
                vectorPath$iv2.lineToRelative(2.08f, 0.93f);
                vectorPath$iv2.close();
                MangledComposablesKt.addPath(imageBuilder, vectorPath$iv2.getNodes(), 0, solidColorBrush2);
                SolidColor solidColorBrush3 = MangledComposablesKt.solidColor(fillColor);
                // Third shape repeats the same six-segment pattern at a smaller scale, using steps
                // of 2 and 0.5 units.
                PathBuilder vectorPath$iv3 = HashUtils.startArc(3.5f, 11.0f, 0.5f, -2.0f);
                vectorPath$iv3.lineToRelative(2.0f, -0.5f);
                vectorPath$iv3.lineToRelative(-2.0f, -0.5f);
                vectorPath$iv3.lineToRelative(-0.5f, -2.0f);
                vectorPath$iv3.lineToRelative(-0.5f, 2.0f);
                vectorPath$iv3.lineToRelative(-2.0f, 0.5f);
                vectorPath$iv3.lineToRelative(2.0f, 0.5f);
                vectorPath$iv3.close();
                MangledComposablesKt.addPath(imageBuilder, vectorPath$iv3.getNodes(), 0, solidColorBrush3);
                // The build comes before the assignment, so the static field is only ever set to a
                // finished image, never to a half-built one.
                insightsImage = imageBuilder.build();
                ChatUtilsKt.insightsImage = insightsImage;
            } else {
                insightsImage = premiumImage;
            }
            String premiumTitle = StringResources_androidKt.stringResource(2131755114, $this$SectionCard, 0);
            DensityHelper.SettingsItem(0, 48, this.$onPremiumEnabledChange, $this$SectionCard, premiumTitle, null, insightsImage, this.$premiumEnabled, false);
            DensityHelper.SettingsSpacer(0, $this$SectionCard);
            // Same lazy-cache pattern for the power icon, backed by the static
            // RuntimeUtils.iconCacheI: null triggers a build, otherwise the cached image is
            // reused.
            ImageVector powerSettingsNew = RuntimeUtils.iconCacheI;
            if (powerSettingsNew == null) {
                ImageVector.Builder imageBuilder2 = MangledComposablesKt.imageVectorBuilder("Filled.PowerSettingsNew", 24.0F, 24.0F, 24.0F, 24.0F, false);
                int fillType2 = VectorKt.getDefaultFillType();
                SolidColor solidColorBrush4 = MangledComposablesKt.solidColor(MangledComposablesKt.black());
                PathBuilder vectorPath$iv4 = new PathBuilder();
                // First sub-path is a bar traced (13,3) → (11,3) → (11,13) → (13,13) → back to
                // (13,3), which makes it 2 units wide and 10 tall.
                vectorPath$iv4.moveTo(13.0f, 3.0f);
                vectorPath$iv4.horizontalLineToRelative(-2.0f);
                vectorPath$iv4.verticalLineToRelative(10.0f);
                vectorPath$iv4.horizontalLineToRelative(2.0f);
                vectorPath$iv4.lineTo(13.0f, 3.0f);
                vectorPath$iv4.close();
                // Second sub-path is a ring that is open at the top. Its inner edge passes points
                // 7 units from (12,12), such as (19,12) and (12,19). Its outer edge passes points
                // 9 units away, such as (3,12) and (12,21).
                vectorPath$iv4.moveTo(17.83f, 5.17f);
                vectorPath$iv4.lineToRelative(-1.42f, 1.42f);
                vectorPath$iv4.curveTo(17.99f, 7.86f, 19.0f, 9.81f, 19.0f, 12.0f);
                vectorPath$iv4.curveToRelative(0.0f, 3.87f, -3.13f, 7.0f, -7.0f, 7.0f);
                vectorPath$iv4.reflectiveCurveToRelative(-7.0f, -3.13f, -7.0f, -7.0f);
                vectorPath$iv4.curveToRelative(0.0f, -2.19f, 1.01f, -4.14f, 2.58f, -5.42f);
                vectorPath$iv4.lineTo(6.17f, 5.17f);
                vectorPath$iv4.curveTo(4.23f, 6.82f, 3.0f, 9.26f, 3.0f, 12.0f);
                vectorPath$iv4.curveToRelative(0.0f, 4.97f, 4.03f, 9.0f, 9.0f, 9.0f);
                vectorPath$iv4.reflectiveCurveToRelative(9.0f, -4.03f, 9.0f, -9.0f);
                vectorPath$iv4.curveToRelative(0.0f, -2.74f, -1.23f, -5.18f, -3.17f, -6.83f);
                vectorPath$iv4.close();
                MangledComposablesKt.addPath(imageBuilder2, vectorPath$iv4.getNodes(), 0, solidColorBrush4);
                ImageVector build = imageBuilder2.build();
                RuntimeUtils.iconCacheI = build;
                powerSettingsNew = build;
            }
            // Only this toggle gets a summary line, taken from a second string resource and passed
            // in the slot where the other two toggles pass null.
            String secureModeTitle = StringResources_androidKt.stringResource(2131755831, $this$SectionCard, 0);
            String secureModeSummary = StringResources_androidKt.stringResource(2131755832, $this$SectionCard, 0);
            DensityHelper.SettingsItem(0, 32, this.$onSecureModeChange, $this$SectionCard, secureModeTitle, secureModeSummary, powerSettingsNew, this.$secureModeEnabled, false);
            DensityHelper.SettingsSpacer(0, $this$SectionCard);
            // Navigation rows get an icon from a getter rather than a cached vector, a resource
            // title, two null arguments and a click callback; no boolean value or change handler
            // is passed to them.
            DensityHelper.SettingsEntry(CharPredicates.getPrimaryIcon(), StringResources_androidKt.stringResource(2131755559, $this$SectionCard, 0), null, null, this.$onShowAbout, $this$SectionCard, 0, 12);
            DensityHelper.SettingsSpacer(0, $this$SectionCard);
            DensityHelper.SettingsEntry(CharPredicates.getSecondaryIcon(), StringResources_androidKt.stringResource(2131755692, $this$SectionCard, 0), null, null, this.$onShowPrivacy, $this$SectionCard, 0, 12);
            DensityHelper.SettingsSpacer(0, $this$SectionCard);
            // No spacer follows the last row, so spacers only ever sit between two rows.
            DensityHelper.SettingsEntry(AccountScreensKt.getPolicyIcon(), StringResources_androidKt.stringResource(2131755815, $this$SectionCard, 0), null, null, this.$onShowTerms, $this$SectionCard, 0, 12);
        } else {
            // On this path no row is emitted and none of the captured callbacks is touched.
            $this$SectionCard.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
