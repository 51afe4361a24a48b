/*
 * Renders a router and configuration settings section as a composable body: five clickable items,
 * a request-filter toggle, a router item and a final item, with a spacer between each. Every click
 * callback and the toggle state come from final fields and are passed straight to the rows on each
 * pass, without being wrapped or stored in the composer. Most icons come from getter calls on
 * other classes; only the router icon is built here from path commands, once, and then cached in
 * PreviewIcons.routerIcon.
 */
package app.settings;

import com.dalvaro.andcode.R;
import app.compose.MangledComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.SolidColor;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.graphics.vector.VectorKt;
import androidx.compose.ui.res.StringResources_androidKt;
import app.chat.ChatUtilsKt;
import app.chat.ProviderAuthComponentsKt;
import app.chat.ui2.ChatScreenKt;
import app.compose.util.ComposeUtils;
import app.preview.PreviewIcons;
import app.runtime2.RuntimeUtils;
import app.util.HashUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Invoked with a composer and change flags, and it always returns Unit.
 */
public final class RouterSettingsContent implements Function2 {
    /**
     * Each Function0 is handed unchanged to one SettingsItem as its click callback, so every pass
     * uses the callbacks of the current instance.
     */
    public final Function0 gitHubItemState;
    public final Function0 fourthItemState;
    public final Function0 lastItemState;
    public final Function0 firstItemState;
    public final Function1 filterToggleState;
    public final Function0 secondItemState;
    public final Function0 thirdItemState;
    public final boolean filterEnabled;
    public final Function0 routerItemState;

    /**
     * Parameter order differs from field order: positions 1 to 5 are the first, GitHub, second,
     * third and fourth item callbacks, 6 is the toggle state, 7 its callback, 8 the router item
     * and 9 the last item; swapping arguments at a call site swaps which row runs which callback.
     */
    public RouterSettingsContent(Function0 function0, Function0 function02, Function0 function03, Function0 function04, Function0 function05, boolean z, Function1 function1, Function0 function06, Function0 function07) {
        this.firstItemState = function0;
        this.gitHubItemState = function02;
        this.secondItemState = function03;
        this.thirdItemState = function04;
        this.fourthItemState = function05;
        this.filterEnabled = z;
        this.filterToggleState = function1;
        this.routerItemState = function06;
        this.lastItemState = function07;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Flags 2 or 6 give 2 after & 3 and allow skipping when E() is true; other low bits, such
        // as 0 or 1, always render.
        Composer composer = (Composer) obj;
        // Skip when the composer reports nothing to recompose
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Each item gets a title, no subtitle, a null fourth argument and its own Function0 as
            // the click callback.
            ProviderAuthComponentsKt.SettingsItem(ComposeUtils.getSmartToyIcon(), StringResources_androidKt.stringResource(R.string.config_step_1_title, composer, 0), null, null, this.firstItemState, composer, 0, 12);
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            // This title is a fixed literal that is not looked up through getStringRes, and its
            // flag argument is 48 where the other items pass 0.
            ProviderAuthComponentsKt.SettingsItem(PreviewIcons.getGitHubIcon(), "GitHub / Git Operations", null, null, this.gitHubItemState, composer, 48, 12);
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            ProviderAuthComponentsKt.SettingsItem(ChatUtilsKt.buildIcon(), StringResources_androidKt.stringResource(R.string.config_step_2_title, composer, 0), null, null, this.secondItemState, composer, 0, 12);
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            ProviderAuthComponentsKt.SettingsItem(RuntimeUtils.terminalIcon(), StringResources_androidKt.stringResource(R.string.config_step_3_title, composer, 0), null, null, this.thirdItemState, composer, 0, 12);
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            ProviderAuthComponentsKt.SettingsItem(ChatScreenKt.getOpenInBrowserIcon(), StringResources_androidKt.stringResource(R.string.config_step_4_title, composer, 0), null, null, this.fourthItemState, composer, 0, 12);
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            ImageVector switchIcon = PreviewIcons.getSwitchIcon();
            // Shows filterEnabled and passes filterToggleState as the callback; a new value is not
            // kept in this object.
            ProviderAuthComponentsKt.SettingsToggleRow(0, 32, this.filterToggleState, composer, StringResources_androidKt.stringResource(R.string.settings_router_filter_request_enabled, composer, 0), StringResources_androidKt.stringResource(R.string.settings_router_filter_request_enabled_desc, composer, 0), switchIcon, this.filterEnabled, false);
            // The a0 call with its key is closed by q(false) at once, with no rows emitted between
            // them.
            composer.startReplaceGroup(1533702434);
            composer.endReplaceGroup();
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            // The icon is built once and cached in a static field
            ImageVector themeValue = PreviewIcons.routerIcon;
            // Null only until the first call builds and stores the icon; later calls reuse the
            // cached value.
            if (themeValue == null) {
                ImageVector.Builder imageVectorBuilder = MangledComposablesKt.imageVectorBuilder("Filled.Router", 24.0f, 24.0f, 24.0f, 24.0f, false);
                int i = VectorKt.getDefaultFillType();
                SolidColor solidColorBrush = MangledComposablesKt.solidColor(MangledComposablesKt.black());
                // The router path starts with HashUtils.startArc, and the PathBuilder object collects all
                // later segments in its h field, which is read at the ImageVector.Builder.a call.
                PathBuilder pathBuilderStartArc = HashUtils.startArc(20.2f, 5.9f, 0.8f, -0.8f);
                pathBuilderStartArc.curveTo(19.6f, 3.7f, 17.8f, 3.0f, 16.0f, 3.0f);
                pathBuilderStartArc.reflectiveCurveToRelative(-3.6f, 0.7f, -5.0f, 2.1f);
                pathBuilderStartArc.lineToRelative(0.8f, 0.8f);
                pathBuilderStartArc.curveTo(13.0f, 4.8f, 14.5f, 4.2f, 16.0f, 4.2f);
                pathBuilderStartArc.reflectiveCurveToRelative(3.0f, 0.6f, 4.2f, 1.7f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(19.3f, 6.7f);
                pathBuilderStartArc.curveToRelative(-0.9f, -0.9f, -2.1f, -1.4f, -3.3f, -1.4f);
                pathBuilderStartArc.reflectiveCurveToRelative(-2.4f, 0.5f, -3.3f, 1.4f);
                pathBuilderStartArc.lineToRelative(0.8f, 0.8f);
                pathBuilderStartArc.curveToRelative(0.7f, -0.7f, 1.6f, -1.0f, 2.5f, -1.0f);
                pathBuilderStartArc.curveToRelative(0.9f, 0.0f, 1.8f, 0.3f, 2.5f, 1.0f);
                pathBuilderStartArc.lineToRelative(0.8f, -0.8f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(19.0f, 13.0f);
                pathBuilderStartArc.horizontalLineToRelative(-2.0f);
                pathBuilderStartArc.lineTo(17.0f, 9.0f);
                pathBuilderStartArc.horizontalLineToRelative(-2.0f);
                pathBuilderStartArc.verticalLineToRelative(4.0f);
                pathBuilderStartArc.lineTo(5.0f, 13.0f);
                pathBuilderStartArc.curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f);
                pathBuilderStartArc.verticalLineToRelative(4.0f);
                pathBuilderStartArc.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f);
                pathBuilderStartArc.horizontalLineToRelative(14.0f);
                pathBuilderStartArc.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                pathBuilderStartArc.verticalLineToRelative(-4.0f);
                pathBuilderStartArc.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(8.0f, 18.0f);
                pathBuilderStartArc.lineTo(6.0f, 18.0f);
                pathBuilderStartArc.verticalLineToRelative(-2.0f);
                pathBuilderStartArc.horizontalLineToRelative(2.0f);
                pathBuilderStartArc.verticalLineToRelative(2.0f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(11.5f, 18.0f);
                pathBuilderStartArc.horizontalLineToRelative(-2.0f);
                pathBuilderStartArc.verticalLineToRelative(-2.0f);
                pathBuilderStartArc.horizontalLineToRelative(2.0f);
                pathBuilderStartArc.verticalLineToRelative(2.0f);
                pathBuilderStartArc.close();
                pathBuilderStartArc.moveTo(15.0f, 18.0f);
                pathBuilderStartArc.horizontalLineToRelative(-2.0f);
                pathBuilderStartArc.verticalLineToRelative(-2.0f);
                pathBuilderStartArc.horizontalLineToRelative(2.0f);
                pathBuilderStartArc.verticalLineToRelative(2.0f);
                pathBuilderStartArc.close();
                MangledComposablesKt.addPath(imageVectorBuilder, pathBuilderStartArc.getNodes(), 0, solidColorBrush);
                themeValue = imageVectorBuilder.build();
                // Storing the built value here is what makes the null check skip the build on
                // later calls.
                PreviewIcons.routerIcon = themeValue;
            }
            // The router item uses the cached or newly built icon and routerItemState.
            ProviderAuthComponentsKt.SettingsItem(themeValue, StringResources_androidKt.stringResource(R.string.help_router_title, composer, 0), null, null, this.routerItemState, composer, 0, 12);
            ProviderAuthComponentsKt.SettingsSpacer(0, composer);
            // The last item, with lastItemState as its callback and no spacer after it.
            ProviderAuthComponentsKt.SettingsItem(PreviewIcons.getLogIcon(), StringResources_androidKt.stringResource(R.string.config_step_5_title, composer, 0), null, null, this.lastItemState, composer, 0, 12);
        }
        return Unit.INSTANCE;
    }
}
