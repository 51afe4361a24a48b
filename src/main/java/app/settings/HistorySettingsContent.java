/*
 * Renders a history settings section as a composable body: a history on/off toggle, an item
 * showing the history count as plural text, a filter on/off toggle and an item showing
 * numbersCount, with spacers between them. All display values and callbacks come from final fields
 * set in the constructor, so a changed value reaches the screen only through a new instance. Each
 * of the four icons is built from path commands on the first call only, then read from a static
 * field on later calls. The two item click handlers are StateToggleAction objects created once and
 * kept in the composer, so later passes reuse them.
 */
package app.settings;

import com.dalvaro.andcode.R;
import app.compose.MangledComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.SolidColor;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.graphics.vector.VectorKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.FilterListKt;
import androidx.compose.ui.res.StringResources_androidKt;
import app.chat.ProviderAuthComponentsKt;
import app.chat.ui2.ChatScreenKt;
import app.shared.ArrayUtils2;
import app.util.HashUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.chat.StateToggleAction;

/**
 * Implements Function2 so it can be invoked with a composer and an int of change flags, and it
 * always returns Unit.
 */
public final class HistorySettingsContent implements Function2 {
    /**
     * Current checked state for the history toggle; being final, it is only read here and never
     * written back.
     */
    public final boolean historyEnabled;
    /**
     * Callback handed to the history toggle row; this class never calls it itself.
     */
    public final Function1 historyToggleState;
    /**
     * Feeds the plural label, both as the count and as the single format argument.
     */
    public final int historyCount;
    public final boolean filterEnabled;
    public final Function1 filterToggleState;
    /**
     * Shown as plain decimal text through String.valueOf, so 0 shows "0" and a negative value
     * keeps its minus sign.
     */
    public final int numbersCount;
    /**
     * Read only when the composer has no stored click action yet; see the remembered-value block
     * in invoke.
     */
    public final MutableState onHistoryChange;
    public final MutableState onNumbersChange;

    /**
     * Stores the arguments as given, with no null or range checks; each parameter maps onto the
     * field of the same name.
     */
    public HistorySettingsContent(boolean historyEnabled, Function1 historyToggleState, int historyCount, boolean filterEnabled, Function1 filterToggleState, int numbersCount, MutableState onHistoryChange, MutableState onNumbersChange) {
        this.historyEnabled = historyEnabled;
        this.historyToggleState = historyToggleState;
        this.historyCount = historyCount;
        this.filterEnabled = filterEnabled;
        this.filterToggleState = filterToggleState;
        this.numbersCount = numbersCount;
        this.onHistoryChange = onHistoryChange;
        this.onNumbersChange = onNumbersChange;
    }

    /**
     * Emits the rows in a fixed order: toggle, spacer, count item, spacer, toggle, spacer, numbers
     * item; moving a call moves that row in the emitted sequence.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj is cast to the composer and obj2 to a Number carrying flag bits; flags 6 give 6 & 3
        // = 2, so rendering is skipped if E() also returns true, while flags 3 give 3 and always
        // render.
        Composer composer = (Composer) obj;
        // Skip when the composer reports nothing to recompose
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            // U() replaces the whole body in this case; nothing is rebuilt and the method still
            // returns Unit.
            composer.skipToGroupEnd();
        } else {
            // Icons are built once and cached in static fields
            ImageVector themeValue = ChatScreenKt.historyIcon;
            // Null means no earlier call has built this icon; the first call runs the path
            // commands and every later call skips straight to the text lookups.
            if (themeValue == null) {
                ImageVector.Builder imageVectorBuilder2 = MangledComposablesKt.imageVectorBuilder("Filled.HistoryToggleOff", 24.0f, 24.0f, 24.0f, 24.0f, false);
                int i = VectorKt.getDefaultFillType();
                // The Color.Black wrapped in SolidColor is the fill handed to ImageVector.Builder.addPath together with the
                // finished path.
                SolidColor solidColorBrush = MangledComposablesKt.solidColor(MangledComposablesKt.black());
                // The path starts with HashUtils.startArc, and the later HashUtils.addArc calls
                // append to the same PathBuilder object, so every segment ends up in the single list read
                // from its h field.
                PathBuilder pathBuilderStartArc = HashUtils.startArc(15.1f, 19.37f, 1.0f, 1.74f);
                pathBuilderStartArc.curveToRelative(-0.96f, 0.44f, -2.01f, 0.73f, -3.1f, 0.84f);
                pathBuilderStartArc.verticalLineToRelative(-2.02f);
                pathBuilderStartArc.curveTo(13.74f, 19.84f, 14.44f, 19.65f, 15.1f, 19.37f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(4.07f, 13.0f);
                pathBuilderStartArc.horizontalLineTo(2.05f);
                pathBuilderStartArc.curveToRelative(0.11f, 1.1f, 0.4f, 2.14f, 0.84f, 3.1f);
                pathBuilderStartArc.lineToRelative(1.74f, -1.0f);
                pathBuilderStartArc.curveTo(4.35f, 14.44f, 4.16f, 13.74f, 4.07f, 13.0f);
                HashUtils.addArc(pathBuilderStartArc, 15.1f, 4.63f, 1.0f, -1.74f);
                pathBuilderStartArc.curveTo(15.14f, 2.45f, 14.1f, 2.16f, 13.0f, 2.05f);
                pathBuilderStartArc.verticalLineToRelative(2.02f);
                pathBuilderStartArc.curveTo(13.74f, 4.16f, 14.44f, 4.35f, 15.1f, 4.63f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(19.93f, 11.0f);
                pathBuilderStartArc.horizontalLineToRelative(2.02f);
                pathBuilderStartArc.curveToRelative(-0.11f, -1.1f, -0.4f, -2.14f, -0.84f, -3.1f);
                pathBuilderStartArc.lineToRelative(-1.74f, 1.0f);
                pathBuilderStartArc.curveTo(19.65f, 9.56f, 19.84f, 10.26f, 19.93f, 11.0f);
                HashUtils.addArc(pathBuilderStartArc, 8.9f, 19.37f, -1.0f, 1.74f);
                pathBuilderStartArc.curveToRelative(0.96f, 0.44f, 2.01f, 0.73f, 3.1f, 0.84f);
                pathBuilderStartArc.verticalLineToRelative(-2.02f);
                pathBuilderStartArc.curveTo(10.26f, 19.84f, 9.56f, 19.65f, 8.9f, 19.37f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(11.0f, 4.07f);
                pathBuilderStartArc.verticalLineTo(2.05f);
                pathBuilderStartArc.curveToRelative(-1.1f, 0.11f, -2.14f, 0.4f, -3.1f, 0.84f);
                pathBuilderStartArc.lineToRelative(1.0f, 1.74f);
                pathBuilderStartArc.curveTo(9.56f, 4.35f, 10.26f, 4.16f, 11.0f, 4.07f);
                HashUtils.addArc(pathBuilderStartArc, 18.36f, 7.17f, 1.74f, -1.01f);
                pathBuilderStartArc.curveToRelative(-0.63f, -0.87f, -1.4f, -1.64f, -2.27f, -2.27f);
                pathBuilderStartArc.lineToRelative(-1.01f, 1.74f);
                pathBuilderStartArc.curveTo(17.41f, 6.08f, 17.92f, 6.59f, 18.36f, 7.17f);
                HashUtils.addArc(pathBuilderStartArc, 4.63f, 8.9f, -1.74f, -1.0f);
                pathBuilderStartArc.curveTo(2.45f, 8.86f, 2.16f, 9.9f, 2.05f, 11.0f);
                pathBuilderStartArc.horizontalLineToRelative(2.02f);
                pathBuilderStartArc.curveTo(4.16f, 10.26f, 4.35f, 9.56f, 4.63f, 8.9f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(19.93f, 13.0f);
                pathBuilderStartArc.curveToRelative(-0.09f, 0.74f, -0.28f, 1.44f, -0.56f, 2.1f);
                pathBuilderStartArc.lineToRelative(1.74f, 1.0f);
                pathBuilderStartArc.curveToRelative(0.44f, -0.96f, 0.73f, -2.01f, 0.84f, -3.1f);
                pathBuilderStartArc.horizontalLineTo(19.93f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(16.83f, 18.36f);
                pathBuilderStartArc.lineToRelative(1.01f, 1.74f);
                pathBuilderStartArc.curveToRelative(0.87f, -0.63f, 1.64f, -1.4f, 2.27f, -2.27f);
                pathBuilderStartArc.lineToRelative(-1.74f, -1.01f);
                pathBuilderStartArc.curveTo(17.92f, 17.41f, 17.41f, 17.92f, 16.83f, 18.36f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(7.17f, 5.64f);
                pathBuilderStartArc.lineTo(6.17f, 3.89f);
                pathBuilderStartArc.curveTo(5.29f, 4.53f, 4.53f, 5.29f, 3.9f, 6.17f);
                pathBuilderStartArc.lineToRelative(1.74f, 1.01f);
                pathBuilderStartArc.curveTo(6.08f, 6.59f, 6.59f, 6.08f, 7.17f, 5.64f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(5.64f, 16.83f);
                pathBuilderStartArc.lineTo(3.9f, 17.83f);
                pathBuilderStartArc.curveToRelative(0.63f, 0.87f, 1.4f, 1.64f, 2.27f, 2.27f);
                pathBuilderStartArc.lineToRelative(1.01f, -1.74f);
                pathBuilderStartArc.curveTo(6.59f, 17.92f, 6.08f, 17.41f, 5.64f, 16.83f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(13.0f, 7.0f);
                pathBuilderStartArc.horizontalLineToRelative(-2.0f);
                pathBuilderStartArc.verticalLineToRelative(5.41f);
                pathBuilderStartArc.lineToRelative(4.29f, 4.29f);
                pathBuilderStartArc.lineToRelative(1.41f, -1.41f);
                pathBuilderStartArc.lineTo(13.0f, 11.59f);
                pathBuilderStartArc.verticalLineTo(7.0f);
                pathBuilderStartArc.close();
                // Only after all segments are added is the path list passed to ImageVector.Builder.a; b() then
                // yields the ImageVector value that is cached and drawn.
                MangledComposablesKt.addPath(imageVectorBuilder2, pathBuilderStartArc.getNodes(), 0, solidColorBrush);
                themeValue = imageVectorBuilder2.build();
                // Storing here is what makes the null check above fail on the next call; until
                // this line runs, each call rebuilds the icon.
                ChatScreenKt.historyIcon = themeValue;
            }
            // Both texts are looked up through the composer on every pass, even when the icon came
            // from the cache.
            String strGetStringRes = StringResources_androidKt.stringResource(R.string.settings_history_enabled, composer, 0);
            String strGetStringRes2 = StringResources_androidKt.stringResource(R.string.settings_history_enabled_desc, composer, 0);
            boolean z = this.historyEnabled;
            // The row receives historyEnabled as its state and historyToggleState as its callback;
            // a new value is not stored in this object.
            ProviderAuthComponentsKt.SettingsToggleRow(0, 32, this.historyToggleState, composer, strGetStringRes, strGetStringRes2, themeValue, z, false);
            // A spacer separates each pair of rows; none follows the last item.
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            ImageVector themeValue2 = ChatScreenKt.eventIcon;
            // Same build-once pattern as the history icon, cached in ChatScreenKt.eventIcon
            // instead.
            if (themeValue2 == null) {
                ImageVector.Builder imageVectorBuilder3 = MangledComposablesKt.imageVectorBuilder("Filled.Event", 24.0f, 24.0f, 24.0f, 24.0f, false);
                int i3 = VectorKt.getDefaultFillType();
                SolidColor solidColorBrush2 = MangledComposablesKt.solidColor(MangledComposablesKt.black());
                // This path starts from new PathBuilder() rather than HashUtils.startArc, and no arc
                // helper is used.
                PathBuilder pathBuilder = new PathBuilder();
                pathBuilder.moveTo(17.0f, 12.0f);
                pathBuilder.horizontalLineToRelative(-5.0f);
                pathBuilder.verticalLineToRelative(5.0f);
                pathBuilder.horizontalLineToRelative(5.0f);
                pathBuilder.verticalLineToRelative(-5.0f);
                pathBuilder.close();
                pathBuilder.moveTo(16.0f, 1.0f);
                pathBuilder.verticalLineToRelative(2.0f);
                pathBuilder.lineTo(8.0f, 3.0f);
                pathBuilder.lineTo(8.0f, 1.0f);
                pathBuilder.lineTo(6.0f, 1.0f);
                pathBuilder.verticalLineToRelative(2.0f);
                pathBuilder.lineTo(5.0f, 3.0f);
                pathBuilder.curveToRelative(-1.11f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f);
                pathBuilder.lineTo(3.0f, 19.0f);
                pathBuilder.curveToRelative(0.0f, 1.1f, 0.89f, 2.0f, 2.0f, 2.0f);
                pathBuilder.horizontalLineToRelative(14.0f);
                pathBuilder.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                pathBuilder.lineTo(21.0f, 5.0f);
                pathBuilder.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f);
                pathBuilder.horizontalLineToRelative(-1.0f);
                pathBuilder.lineTo(18.0f, 1.0f);
                pathBuilder.horizontalLineToRelative(-2.0f);
                pathBuilder.close();
                pathBuilder.moveTo(19.0f, 19.0f);
                pathBuilder.lineTo(5.0f, 19.0f);
                pathBuilder.lineTo(5.0f, 8.0f);
                pathBuilder.horizontalLineToRelative(14.0f);
                pathBuilder.verticalLineToRelative(11.0f);
                pathBuilder.close();
                MangledComposablesKt.addPath(imageVectorBuilder3, pathBuilder.getNodes(), 0, solidColorBrush2);
                themeValue2 = imageVectorBuilder3.build();
                ChatScreenKt.eventIcon = themeValue2;
            }
            String strGetStringRes3 = StringResources_androidKt.stringResource(R.string.history_items_label, composer, 0);
            int i4 = this.historyCount;
            // For a historyCount of 3, the value 3 is passed as the count and again boxed in the
            // one-element argument array.
            String pluralString = StringResources_androidKt.pluralStringResource(2131623945, i4, new Object[]{Integer.valueOf(i4)}, composer, 0);
            // The a0 call with its fixed key and the q(false) below enclose the read-and-store
            // step on every pass, whether or not a new action is made.
            composer.startReplaceGroup(1533612321);
            Object objRememberedValue = composer.rememberedValue();
            Object obj3 = Composer.Companion.getEmpty();
            // P() is compared by identity with the Composer.Companion.getEmpty() marker; only when they match is a
            // StateToggleAction wrapping onHistoryChange with 22 created and passed to k0.
            if (objRememberedValue == obj3) {
                objRememberedValue = new StateToggleAction(this.onHistoryChange, 22);
                composer.updateRememberedValue(objRememberedValue);
            }
            // When a stored object is found it is reused, and this instance's onHistoryChange is
            // not read; the cast assumes the stored object is a Function0.
            Function0 function0 = (Function0) objRememberedValue;
            composer.endReplaceGroup();
            // The item takes the event icon, the label, the plural text and the remembered action
            // as its click callback.
            ProviderAuthComponentsKt.SettingsItem(themeValue2, strGetStringRes3, pluralString, null, function0, composer, 24576, 8);
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            // The Filled.FilterList material icon (built once and cached by the library).
            ImageVector themeValue3 = FilterListKt.getFilterList(Icons.Filled.INSTANCE);
            String strGetStringRes4 = StringResources_androidKt.stringResource(R.string.settings_history_filter_enabled, composer, 0);
            String strGetStringRes5 = StringResources_androidKt.stringResource(R.string.settings_history_filter_enabled_desc, composer, 0);
            boolean z2 = this.filterEnabled;
            // Same toggle layout as the history row, driven by filterEnabled and
            // filterToggleState.
            ProviderAuthComponentsKt.SettingsToggleRow(0, 32, this.filterToggleState, composer, strGetStringRes4, strGetStringRes5, themeValue3, z2, false);
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            ImageVector themeValue4 = ArrayUtils2.numbersIcon;
            // Cached in ArrayUtils2.numbersIcon; the path is built the same way, from new PathBuilder().
            if (themeValue4 == null) {
                ImageVector.Builder imageVectorBuilder5 = MangledComposablesKt.imageVectorBuilder("Filled.Numbers", 24.0f, 24.0f, 24.0f, 24.0f, false);
                int i8 = VectorKt.getDefaultFillType();
                SolidColor solidColorBrush4 = MangledComposablesKt.solidColor(MangledComposablesKt.black());
                PathBuilder pathBuilder3 = new PathBuilder();
                pathBuilder3.moveTo(20.5f, 10.0f);
                pathBuilder3.lineTo(21.0f, 8.0f);
                pathBuilder3.horizontalLineToRelative(-4.0f);
                pathBuilder3.lineToRelative(1.0f, -4.0f);
                pathBuilder3.horizontalLineToRelative(-2.0f);
                pathBuilder3.lineToRelative(-1.0f, 4.0f);
                pathBuilder3.horizontalLineToRelative(-4.0f);
                pathBuilder3.lineToRelative(1.0f, -4.0f);
                pathBuilder3.horizontalLineToRelative(-2.0f);
                pathBuilder3.lineTo(9.0f, 8.0f);
                pathBuilder3.horizontalLineTo(5.0f);
                pathBuilder3.lineToRelative(-0.5f, 2.0f);
                pathBuilder3.horizontalLineToRelative(4.0f);
                pathBuilder3.lineToRelative(-1.0f, 4.0f);
                pathBuilder3.horizontalLineToRelative(-4.0f);
                pathBuilder3.lineTo(3.0f, 16.0f);
                pathBuilder3.horizontalLineToRelative(4.0f);
                pathBuilder3.lineToRelative(-1.0f, 4.0f);
                pathBuilder3.horizontalLineToRelative(2.0f);
                pathBuilder3.lineToRelative(1.0f, -4.0f);
                pathBuilder3.horizontalLineToRelative(4.0f);
                pathBuilder3.lineToRelative(-1.0f, 4.0f);
                pathBuilder3.horizontalLineToRelative(2.0f);
                pathBuilder3.lineToRelative(1.0f, -4.0f);
                pathBuilder3.horizontalLineToRelative(4.0f);
                pathBuilder3.lineToRelative(0.5f, -2.0f);
                pathBuilder3.horizontalLineToRelative(-4.0f);
                pathBuilder3.lineToRelative(1.0f, -4.0f);
                pathBuilder3.horizontalLineTo(20.5f);
                pathBuilder3.close();
                pathBuilder3.moveTo(13.5f, 14.0f);
                pathBuilder3.horizontalLineToRelative(-4.0f);
                pathBuilder3.lineToRelative(1.0f, -4.0f);
                pathBuilder3.horizontalLineToRelative(4.0f);
                pathBuilder3.lineTo(13.5f, 14.0f);
                pathBuilder3.close();
                MangledComposablesKt.addPath(imageVectorBuilder5, pathBuilder3.getNodes(), 0, solidColorBrush4);
                themeValue4 = imageVectorBuilder5.build();
                ArrayUtils2.numbersIcon = themeValue4;
            }
            String strGetStringRes6 = StringResources_androidKt.stringResource(R.string.settings_history_number_filtering, composer, 0);
            // No plural lookup here, unlike the history count; the number is turned into text
            // directly.
            String value = String.valueOf(this.numbersCount);
            composer.startReplaceGroup(1533638499);
            Object objRememberedValue2 = composer.rememberedValue();
            // obj3 still holds the Composer.Companion.getEmpty() marker read before the first block, so both remembered
            // slots compare against the same value; a new action here wraps onNumbersChange with
            // 23.
            if (objRememberedValue2 == obj3) {
                objRememberedValue2 = new StateToggleAction(this.onNumbersChange, 23);
                composer.updateRememberedValue(objRememberedValue2);
            }
            Function0 function02 = (Function0) objRememberedValue2;
            composer.endReplaceGroup();
            // Last row of the section, with no spacer after it.
            ProviderAuthComponentsKt.SettingsItem(themeValue4, strGetStringRes6, value, null, function02, composer, 24576, 8);
        }
        // Both the skip branch and the render branch end here.
        return Unit.INSTANCE;
    }
}
