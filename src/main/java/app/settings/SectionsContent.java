/*
 * Builds the full settings screen as six titled section cards stacked in a fixed order, where each
 * card body is a separate content object that gets only the captured values it needs. The
 * constructor captures plain values, callbacks and MutableState holders from the caller. On each
 * pass that is not skipped, invoke creates fresh FontSettingsContent, WebSettingsContent,
 * HistorySettingsContent, RouterSettingsContent and SettingsScreenContent instances. It wraps each
 * with rememberComposableLambda under a fixed integer key and passes the result to
 * DensityHelper.SectionCard. MutableState holders are handed through unread, so each child content
 * object and the caller hold references to the same state objects.
 */
package app.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.res.StringResources_androidKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.chat.DensityHelper;
import app.dispatch2.ActionHandler;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class SectionsContent implements Function2 {
    /**
     * Click handler for the first card, wrapped in an ActionHandler rather than in a dedicated
     * content class.
     */
    public final Function0 $webOpen;
    public final String $preFix;
    public final String $preSubfix;
    public final int $bubbleCornerRadius;
    public final int $chatBgImageIndex;
    public final String $webBaseUrlText;
    public final boolean $webEnabled;
    public final Function1 $webOpenUrl;
    /**
     * The five $delegate fields are MutableState holders passed on, unread, to
     * FontSettingsContent. Java passes the reference, so the card body and the caller work on one
     * shared holder.
     */
    public final MutableState $chatBgOpacityInt$delegate;
    public final MutableState $webBaseUrl$delegate;
    public final MutableState $bgImageIndex$delegate;
    public final MutableState $prefixEnabled$delegate;
    public final MutableState $subFixEnabled$delegate;
    /**
     * Text values with their change and toggle callbacks, as named; despite the prefix/subfix
     * names, they go to WebSettingsContent and not to the card built from $preFix and $preSubfix.
     */
    public final String $prefixText;
    public final Function1 $prefixOnChange;
    public final boolean $prefixEnabled;
    public final Function1 $prefixCallback;
    public final String $subfixText;
    public final Function1 $subfixOnChange;
    public final boolean $subFixEnabled;
    public final Function1 $subCallback;
    /**
     * Two more click handlers that also end up in WebSettingsContent.
     */
    public final Function0 $tgClick;
    public final Function0 $websiteClick;
    /**
     * Values for HistorySettingsContent, including the two MutableState menu holders
     * $fontStyleMenu$delegate and $fontSizeMenu$delegate.
     */
    public final boolean $comfortableSpacing;
    public final Function1 $onComfortableChange;
    public final int $fontStyle;
    public final boolean $webScriptEnabled;
    public final Function1 $webScriptOnChange;
    public final int $fontSize;
    public final MutableState $fontStyleMenu$delegate;
    public final MutableState $fontSizeMenu$delegate;
    /**
     * Click handlers and the speed-up toggle, all forwarded to RouterSettingsContent.
     */
    public final Function0 $waWebClick;
    public final Function0 $waPipClick;
    public final Function0 $bgOpacity;
    public final Function0 $bgIndex;
    public final Function0 $onChatBgImageClick;
    public final boolean $speedUpEnabled;
    public final Function1 $onSpeedUpChange;
    public final Function0 $onFontStyleClick;
    public final Function0 $onFontSizeClick;
    /**
     * Values for SettingsScreenContent, forwarded in the exact order of its constructor's
     * parameters.
     */
    public final boolean $enabled;
    public final Function1 $onEnabledChange;
    public final boolean $premiumEnabled;
    public final Function1 $onPremiumEnabledChange;
    public final boolean $secureModeEnabled;
    public final Function1 $onSecureModeChange;
    public final Function0 $onShowAbout;
    public final Function0 $onShowPrivacy;
    public final Function0 $onShowTerms;

    /**
     * Only stores arguments into fields and checks nothing, so a null callback or state is passed
     * on to the child content as it is.
     */
    public SectionsContent(Function0 webOpen, String preFix, String preSubfix, int bubbleCornerRadius, int chatBgImageIndex, String webBaseUrlText, boolean webEnabled, Function1 webOpenUrl, MutableState chatBgOpacityInt, MutableState webBaseUrl, MutableState bgImageIndex, MutableState prefixEnabledState, MutableState subFixEnabledState, String prefixText, Function1 prefixOnChange, boolean prefixEnabled, Function1 prefixCallback, String subfixText, Function1 subfixOnChange, boolean subFixEnabled, Function1 subCallback, Function0 tgClick, Function0 websiteClick, boolean comfortableSpacing, Function1 onComfortableChange, int fontStyle, boolean webScriptEnabled, Function1 webScriptOnChange, int fontSize, MutableState fontStyleMenu, MutableState fontSizeMenu, Function0 waWebClick, Function0 waPipClick, Function0 bgOpacity, Function0 bgIndex, Function0 onChatBgImageClick, boolean speedUpEnabled, Function1 onSpeedUpChange, Function0 onVideoQualityClick, Function0 onPhotoQualityClick, boolean imageQualityEnabled, Function1 onImageQualityChange, boolean videoQualityEnabled, Function0 onFontStyleClick, Function0 onFontSizeClick, boolean enabled, Function1 onEnabledChange, boolean premiumEnabled, Function1 onPremiumEnabledChange, boolean secureModeEnabled, Function1 onSecureModeChange, Function0 onShowAbout, Function0 onShowPrivacy, Function0 onShowTerms) {
        this.$webOpen = webOpen;
        this.$preFix = preFix;
        this.$preSubfix = preSubfix;
        this.$bubbleCornerRadius = bubbleCornerRadius;
        this.$chatBgImageIndex = chatBgImageIndex;
        this.$webBaseUrlText = webBaseUrlText;
        this.$webEnabled = webEnabled;
        this.$webOpenUrl = webOpenUrl;
        this.$chatBgOpacityInt$delegate = chatBgOpacityInt;
        this.$webBaseUrl$delegate = webBaseUrl;
        this.$bgImageIndex$delegate = bgImageIndex;
        this.$prefixEnabled$delegate = prefixEnabledState;
        this.$subFixEnabled$delegate = subFixEnabledState;
        this.$prefixText = prefixText;
        this.$prefixOnChange = prefixOnChange;
        this.$prefixEnabled = prefixEnabled;
        this.$prefixCallback = prefixCallback;
        this.$subfixText = subfixText;
        this.$subfixOnChange = subfixOnChange;
        this.$subFixEnabled = subFixEnabled;
        this.$subCallback = subCallback;
        this.$tgClick = tgClick;
        this.$websiteClick = websiteClick;
        this.$comfortableSpacing = comfortableSpacing;
        this.$onComfortableChange = onComfortableChange;
        this.$fontStyle = fontStyle;
        this.$webScriptEnabled = webScriptEnabled;
        this.$webScriptOnChange = webScriptOnChange;
        this.$fontSize = fontSize;
        this.$fontStyleMenu$delegate = fontStyleMenu;
        this.$fontSizeMenu$delegate = fontSizeMenu;
        this.$waWebClick = waWebClick;
        this.$waPipClick = waPipClick;
        this.$bgOpacity = bgOpacity;
        this.$bgIndex = bgIndex;
        this.$onChatBgImageClick = onChatBgImageClick;
        this.$speedUpEnabled = speedUpEnabled;
        this.$onSpeedUpChange = onSpeedUpChange;
        this.$onFontStyleClick = onFontStyleClick;
        this.$onFontSizeClick = onFontSizeClick;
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
     * Uses the same skip test as SettingsScreenContent: with changed = 2 and a skipping composer,
     * skipToGroupEnd runs and no card or child content object is created. Otherwise all six cards
     * are emitted top to bottom, and Unit.INSTANCE is returned either way.
     */
    @Override // Function2
    public final Object invoke(Object obj, Object changed) {
        Composer $this$SectionCard = (Composer) obj;
        // Render unless nothing changed and the composer allows skipping
        if ((((Number) changed).intValue() & 3) != 2 || !$this$SectionCard.getSkipping()) {
            // First card takes a literal title instead of a string resource, and its body is an
            // ActionHandler built from 29 and $webOpen; its last argument is 54 where the other
            // cards pass 48.
            DensityHelper.SectionCard("Nimbus", ComposableLambdaKt.rememberComposableLambda(1359300060, true, new ActionHandler(29, this.$webOpen), $this$SectionCard, 54), $this$SectionCard, 54);
            String fontTitle = StringResources_androidKt.stringResource(2131756323, $this$SectionCard, 0);
            // Each remaining card follows the same two steps: look up its title through the
            // composer, then wrap a new content object in composableLambda with its own key. All
            // six keys are distinct constants, so no two card bodies share one.
            DensityHelper.SectionCard(fontTitle, ComposableLambdaKt.rememberComposableLambda(394600851, true, new FontSettingsContent(this.$preFix, this.$preSubfix, this.$bubbleCornerRadius, this.$chatBgImageIndex, this.$webBaseUrlText, this.$webEnabled, this.$webOpenUrl, this.$chatBgOpacityInt$delegate, this.$webBaseUrl$delegate, this.$bgImageIndex$delegate, this.$prefixEnabled$delegate, this.$subFixEnabled$delegate), $this$SectionCard, 54), $this$SectionCard, 48);
            String webTitle = StringResources_androidKt.stringResource(2131756325, $this$SectionCard, 0);
            DensityHelper.SectionCard(webTitle, ComposableLambdaKt.rememberComposableLambda(2067320276, true, new WebSettingsContent(this.$prefixText, this.$prefixOnChange, this.$prefixEnabled, this.$prefixCallback, this.$subfixText, this.$subfixOnChange, this.$subFixEnabled, this.$subCallback, this.$tgClick, this.$websiteClick), $this$SectionCard, 54), $this$SectionCard, 48);
            String historyTitle = StringResources_androidKt.stringResource(2131756330, $this$SectionCard, 0);
            // The two menu holders belong to this object's caller rather than to
            // HistorySettingsContent, so they outlive each content object recreated here.
            DensityHelper.SectionCard(historyTitle, ComposableLambdaKt.rememberComposableLambda(-554927595, true, new HistorySettingsContent(this.$comfortableSpacing, this.$onComfortableChange, this.$fontStyle, this.$webScriptEnabled, this.$webScriptOnChange, this.$fontSize, this.$fontStyleMenu$delegate, this.$fontSizeMenu$delegate), $this$SectionCard, 54), $this$SectionCard, 48);
            String routerTitle = StringResources_androidKt.stringResource(2131756331, $this$SectionCard, 0);
            DensityHelper.SectionCard(routerTitle, ComposableLambdaKt.rememberComposableLambda(1117791830, true, new RouterSettingsContent(this.$waWebClick, this.$waPipClick, this.$bgOpacity, this.$bgIndex, this.$onChatBgImageClick, this.$speedUpEnabled, this.$onSpeedUpChange, this.$onFontStyleClick, this.$onFontSizeClick), $this$SectionCard, 54), $this$SectionCard, 48);
            String settingsTitle = StringResources_androidKt.stringResource(2131756322, $this$SectionCard, 0);
            // Last card rebuilds SettingsScreenContent from the nine trailing fields; any change
            // to that class's constructor order must be mirrored in this call.
            DensityHelper.SectionCard(settingsTitle, ComposableLambdaKt.rememberComposableLambda(-1504456041, true, new SettingsScreenContent(this.$enabled, this.$onEnabledChange, this.$premiumEnabled, this.$onPremiumEnabledChange, this.$secureModeEnabled, this.$onSecureModeChange, this.$onShowAbout, this.$onShowPrivacy, this.$onShowTerms), $this$SectionCard, 54), $this$SectionCard, 48);
        } else {
            $this$SectionCard.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
