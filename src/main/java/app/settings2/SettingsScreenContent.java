/*
 * Composes the settings destination. Each call reads the current settings through the provider
 * functions and builds or reuses one remembered callback per setting or route. It then hands all
 * values and callbacks to DensityHelper.SettingsScreen in a single call. Setters are bound to the
 * AppSettingsStore, route actions to the NavHostController and two actions to the animated scope
 * and Context, and each is rebuilt only when an object it captures changes. A remembered boolean
 * state, starting false, decides whether UpdateDialog is composed after the screen.
 */
package app.settings2;

import android.content.Context;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import app.actions.AppActions;
import app.chat.AppUtilsKt;
import app.chat.DensityHelper;
import app.chat.SettingsStateProvider;
import app.chat.ui.AppSettingsState;
import app.chat.ui.AppSettingsStore;
import app.chat2.ActionDispatcher2;
import app.chat2.FlagProvider;
import app.chat2.NavigateRouteAction;
import app.chat2.MessageAction;
import app.dispatch.CaseDispatch;
import app.settings.ProviderAuthViewModel2;
import app.settings.SettingsUiState;
import app.workspace.CommandBuilder;

import foundation.GroupOutline;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.reflect.KFunction;

// Settings destination: reads the current settings and builds the remembered callbacks for the settings screen.
public final class SettingsScreenContent implements Function4 {
    /**
     * Captured by every NavigateRouteAction; a different controller instance rebuilds all of them
     * on the next composition.
     */
    public final NavHostController $navigator;
    public final Function0 $onDismiss;
    public final Function0 $onLogout;
    public final Context $context;
    /**
     * Bound by every ActionDispatcher2, SettingsCallback and CaseDispatch callback; a different
     * store instance makes each of those groups build a new callback.
     */
    public final AppSettingsStore $settingsStore;
    /**
     * Only its providersState flow is used, collected in invoke for the loading flag.
     */
    public final ProviderAuthViewModel2 $runtime;
    /**
     * Passed to the screen as is, without being remembered or wrapped.
     */
    public final Function1 $analyticsProvider;
    public final Function0 $featureFlagProvider;
    public final Function0 $loggedInProvider;
    public final Function0 $onRefresh;
    /**
     * invoke reads every displayed setting from the AppSettingsState this provider returns,
     * calling it once per setting.
     */
    public final Function0 $deviceControlProvider;
    /**
     * Passed both to SettingsScreen and to UpdateDialog.
     */
    public final String $userEmail;

    /**
     * Several parameters arrive as concrete classes and are stored as plain Function types. The
     * parameter order differs from the field order, so match by name when adding one.
     */
    public SettingsScreenContent(ProviderAuthViewModel2 runtime, FlagProvider loggedInProvider, CommandBuilder featureFlagProvider, CaseDispatch analyticsProvider, SettingsStateProvider deviceControlProvider, AppSettingsStore settingsStore, String userEmail, MessageAction onRefresh, Function0 onLogout, NavHostController navigator, Context context, CommandBuilder onDismiss) {
        this.$runtime = runtime;
        this.$loggedInProvider = loggedInProvider;
        this.$featureFlagProvider = featureFlagProvider;
        this.$analyticsProvider = analyticsProvider;
        this.$deviceControlProvider = deviceControlProvider;
        this.$settingsStore = settingsStore;
        this.$userEmail = userEmail;
        this.$onRefresh = onRefresh;
        this.$onLogout = onLogout;
        this.$navigator = navigator;
        this.$context = context;
        this.$onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope navScope = (AnimatedContentScope) obj;
        NavBackStackEntry it = (NavBackStackEntry) obj2;
        ComposerImpl composer = (ComposerImpl) obj3;
        ComposableOutline.checkComposableParams((Number) obj4, navScope, "$this$composable", it, "it");
        // The state is read only at the end for loading, but that read makes a new emission
        // recompose this destination.
        State providersState = SnapshotStateKt.collectAsState(this.$runtime.getProvidersState(), null, composer, 0, 1);
        // Unkeyed remember: the dialog flag is created false on first composition and the same
        // MutableState is kept afterwards, so a value set from the screen survives recomposition.
        composer.startReplaceGroup(1552917874);
        Object dialogSlot = composer.rememberedValue();
        Object emptyComposerValue = Composer.Companion.getEmpty();
        if (dialogSlot == emptyComposerValue) {
            dialogSlot = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            composer.updateRememberedValue(dialogSlot);
        }
        MutableState dialogVisible = (MutableState) dialogSlot;
        composer.endReplaceGroup();
        // Both providers run on every composition and their results are unboxed to boolean, so a
        // null result would throw here.
        boolean loggedIn = (Boolean) this.$loggedInProvider.invoke();
        boolean featureFlagEnabled = (Boolean) this.$featureFlagProvider.invoke();
        Function0 settingsProvider = this.$deviceControlProvider;
        // Each setting comes from its own settingsProvider.invoke() call made just before its
        // group, not from one shared snapshot.
        boolean analyticsEnabled = ((AppSettingsState) settingsProvider.invoke()).getAnalyticsEnabled();
        // Remembers a bound setter for setAnalyticsEnabled, whose JVM descriptor (Z)V takes one
        // boolean. It is kept until composer.changed sees a different store.
        composer.startReplaceGroup(1552928371);
        AppSettingsStore analyticsStore = this.$settingsStore;
        boolean analyticsChanged = composer.changed(analyticsStore);
        Object analyticsSlot = composer.rememberedValue();
        if (analyticsChanged || analyticsSlot == emptyComposerValue) {
            analyticsSlot = new ActionDispatcher2(1, analyticsStore, AppSettingsStore.class, "setAnalyticsEnabled", "setAnalyticsEnabled(Z)V", 0, 8);
            composer.updateRememberedValue(analyticsSlot);
        }
        KFunction analyticsSetter = (KFunction) analyticsSlot;
        composer.endReplaceGroup();
        // The screen only sees this as a Function1 taking the new value.
        Function1 onAnalyticsEnabledChange = (Function1) analyticsSetter;
        boolean idleStopEnabled = ((AppSettingsState) settingsProvider.invoke()).getLocalRuntimeIdleStopEnabled();
        composer.startReplaceGroup(1552933662);
        AppSettingsStore idleStopStore = this.$settingsStore;
        boolean idleStopChanged = composer.changed(idleStopStore);
        Object idleStopSlot = composer.rememberedValue();
        if (idleStopChanged || idleStopSlot == emptyComposerValue) {
            // Same pattern for the idle-stop flag; only the setter name, the descriptor and the
            // last selector argument differ.
            idleStopSlot = new ActionDispatcher2(1, idleStopStore, AppSettingsStore.class, "setLocalRuntimeIdleStopEnabled", "setLocalRuntimeIdleStopEnabled(Z)V", 0, 12);
            composer.updateRememberedValue(idleStopSlot);
        }
        KFunction idleStopSetter = (KFunction) idleStopSlot;
        composer.endReplaceGroup();
        Function1 onIdleStopEnabledChange = (Function1) idleStopSetter;
        // Opens the first of a chain of route groups, all keyed on the same controller. Each group
        // remembers a NavigateRouteAction with its own route selector, 12 here.
        composer.startReplaceGroup(1552940800);
        NavHostController navigator = this.$navigator;
        boolean navigate12Changed = composer.changed(navigator);
        Object navigate12Slot = composer.rememberedValue();
        if (navigate12Changed || navigate12Slot == emptyComposerValue) {
            navigate12Slot = new NavigateRouteAction(navigator, 12);
            composer.updateRememberedValue(navigate12Slot);
        }
        Function0 navigate12 = (Function0) navigate12Slot;
        // endGroupAndCheckChanged is called where one group closes and the next opens, which is
        // why the chain ends with a single end. Its result decides, like composer.changed, whether
        // a new action is stored.
        boolean navigate13Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1552943588, navigator);
        Object navigate13Slot = composer.rememberedValue();
        if (navigate13Changed || navigate13Slot == emptyComposerValue) {
            navigate13Slot = new NavigateRouteAction(navigator, 13);
            composer.updateRememberedValue(navigate13Slot);
        }
        Function0 navigate13 = (Function0) navigate13Slot;
        boolean navigate16Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1552946267, navigator);
        Object navigate16Slot = composer.rememberedValue();
        if (navigate16Changed || navigate16Slot == emptyComposerValue) {
            navigate16Slot = new NavigateRouteAction(navigator, 16);
            composer.updateRememberedValue(navigate16Slot);
        }
        Function0 navigate16 = (Function0) navigate16Slot;
        boolean navigate18Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1552948801, navigator);
        Object navigate18Slot = composer.rememberedValue();
        if (navigate18Changed || navigate18Slot == emptyComposerValue) {
            navigate18Slot = new NavigateRouteAction(navigator, 18);
            composer.updateRememberedValue(navigate18Slot);
        }
        Function0 navigate18 = (Function0) navigate18Slot;
        boolean navigate19Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1552951553, navigator);
        Object navigate19Slot = composer.rememberedValue();
        if (navigate19Changed || navigate19Slot == emptyComposerValue) {
            navigate19Slot = new NavigateRouteAction(navigator, 19);
            composer.updateRememberedValue(navigate19Slot);
        }
        Function0 navigate19 = (Function0) navigate19Slot;
        boolean navigate20Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1552954250, navigator);
        Object navigate20Slot = composer.rememberedValue();
        if (navigate20Changed || navigate20Slot == emptyComposerValue) {
            navigate20Slot = new NavigateRouteAction(navigator, 20);
            composer.updateRememberedValue(navigate20Slot);
        }
        Function0 navigate20 = (Function0) navigate20Slot;
        boolean navigate21Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1552957215, navigator);
        Object navigate21Slot = composer.rememberedValue();
        if (navigate21Changed || navigate21Slot == emptyComposerValue) {
            navigate21Slot = new NavigateRouteAction(navigator, 21);
            composer.updateRememberedValue(navigate21Slot);
        }
        Function0 navigate21 = (Function0) navigate21Slot;
        composer.endReplaceGroup();
        // Guest browser control, device control and APK install each follow the read-then-bind
        // pattern, with selectors 9, 10 and 11 and boolean setters.
        boolean guestBrowserControlEnabled = ((AppSettingsState) settingsProvider.invoke()).getGuestBrowserAgentControl();
        composer.startReplaceGroup(1552963266);
        AppSettingsStore guestBrowserStore = this.$settingsStore;
        boolean guestBrowserChanged = composer.changed(guestBrowserStore);
        Object guestBrowserSlot = composer.rememberedValue();
        if (guestBrowserChanged || guestBrowserSlot == emptyComposerValue) {
            guestBrowserSlot = new ActionDispatcher2(1, guestBrowserStore, AppSettingsStore.class, "setGuestBrowserAgentControlEnabled", "setGuestBrowserAgentControlEnabled(Z)V", 0, 9);
            composer.updateRememberedValue(guestBrowserSlot);
        }
        KFunction guestBrowserSetter = (KFunction) guestBrowserSlot;
        composer.endReplaceGroup();
        Function1 onGuestBrowserControlChange = (Function1) guestBrowserSetter;
        boolean deviceControlEnabled = ((AppSettingsState) settingsProvider.invoke()).getAndroidDeviceControlEnabled();
        composer.startReplaceGroup(1552969022);
        AppSettingsStore deviceControlStore = this.$settingsStore;
        boolean deviceControlChanged = composer.changed(deviceControlStore);
        Object deviceControlSlot = composer.rememberedValue();
        if (deviceControlChanged || deviceControlSlot == emptyComposerValue) {
            deviceControlSlot = new ActionDispatcher2(1, deviceControlStore, AppSettingsStore.class, "setAndroidDeviceControlEnabled", "setAndroidDeviceControlEnabled(Z)V", 0, 10);
            composer.updateRememberedValue(deviceControlSlot);
        }
        KFunction deviceControlSetter = (KFunction) deviceControlSlot;
        composer.endReplaceGroup();
        Function1 onDeviceControlChange = (Function1) deviceControlSetter;
        boolean apkInstallEnabled = ((AppSettingsState) settingsProvider.invoke()).getAndroidApkInstallEnabled();
        composer.startReplaceGroup(1552974363);
        AppSettingsStore apkInstallStore = this.$settingsStore;
        boolean apkInstallChanged = composer.changed(apkInstallStore);
        Object apkInstallSlot = composer.rememberedValue();
        if (apkInstallChanged || apkInstallSlot == emptyComposerValue) {
            apkInstallSlot = new ActionDispatcher2(1, apkInstallStore, AppSettingsStore.class, "setAndroidApkInstallEnabled", "setAndroidApkInstallEnabled(Z)V", 0, 11);
            composer.updateRememberedValue(apkInstallSlot);
        }
        KFunction apkInstallSetter = (KFunction) apkInstallSlot;
        composer.endReplaceGroup();
        Function1 onApkInstallChange = (Function1) apkInstallSetter;
        // Keyed on both the scope and the context. The non-short-circuit | makes every changed
        // call run each composition, which keeps the composer's slots in step; || would skip the
        // second call whenever the first is true.
        composer.startReplaceGroup(1552977514);
        boolean scopeChanged = composer.changed(navScope);
        Context context = this.$context;
        boolean contextAction11Changed = scopeChanged | composer.changed(context);
        Object contextAction11Slot = composer.rememberedValue();
        if (contextAction11Changed || contextAction11Slot == emptyComposerValue) {
            // Captures the scope and the context, so the same scope with a new Context still gives
            // a new AppActions because the combined flag is true.
            contextAction11Slot = new AppActions(navScope, context, 11);
            composer.updateRememberedValue(contextAction11Slot);
        }
        Function0 contextAction11 = (Function0) contextAction11Slot;
        composer.endReplaceGroup();
        // The second context action repeats this with selector 12 in its own group.
        composer.startReplaceGroup(1552985266);
        boolean contextAction12Changed = composer.changed(navScope) | composer.changed(context);
        Object contextAction12Slot = composer.rememberedValue();
        if (contextAction12Changed || contextAction12Slot == emptyComposerValue) {
            contextAction12Slot = new AppActions(navScope, context, 12);
            composer.updateRememberedValue(contextAction12Slot);
        }
        Function0 contextAction12 = (Function0) contextAction12Slot;
        // The route chain resumes here, closing the context group and opening groups for selectors
        // 22 and then 17.
        boolean navigate22Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1552992579, navigator);
        Object navigate22Slot = composer.rememberedValue();
        if (navigate22Changed || navigate22Slot == emptyComposerValue) {
            navigate22Slot = new NavigateRouteAction(navigator, 22);
            composer.updateRememberedValue(navigate22Slot);
        }
        Function0 navigate22 = (Function0) navigate22Slot;
        boolean navigate17Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1552995260, navigator);
        Object navigate17Slot = composer.rememberedValue();
        if (navigate17Changed || navigate17Slot == emptyComposerValue) {
            navigate17Slot = new NavigateRouteAction(navigator, 17);
            composer.updateRememberedValue(navigate17Slot);
        }
        Function0 navigate17 = (Function0) navigate17Slot;
        // Closes the route-17 group and opens an unkeyed one for the dialog action. No key is
        // needed because dialogVisible is itself remembered and never replaced.
        Object dialogAction29Slot = GroupOutline.rememberedValueInNewGroup(1552999243, composer, false);
        if (dialogAction29Slot == emptyComposerValue) {
            dialogAction29Slot = new CommandBuilder(dialogVisible, 29);
            composer.updateRememberedValue(dialogAction29Slot);
        }
        Function0 dialogAction29 = (Function0) dialogAction29Slot;
        // Three more route groups follow, with selectors 23, 24 and 25, closed by the end after
        // them.
        boolean navigate23Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1553000958, navigator);
        Object navigate23Slot = composer.rememberedValue();
        if (navigate23Changed || navigate23Slot == emptyComposerValue) {
            navigate23Slot = new NavigateRouteAction(navigator, 23);
            composer.updateRememberedValue(navigate23Slot);
        }
        Function0 navigate23 = (Function0) navigate23Slot;
        boolean navigate24Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1553003494, navigator);
        Object navigate24Slot = composer.rememberedValue();
        if (navigate24Changed || navigate24Slot == emptyComposerValue) {
            navigate24Slot = new NavigateRouteAction(navigator, 24);
            composer.updateRememberedValue(navigate24Slot);
        }
        Function0 navigate24 = (Function0) navigate24Slot;
        boolean navigate25Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1553006112, navigator);
        Object navigate25Slot = composer.rememberedValue();
        if (navigate25Changed || navigate25Slot == emptyComposerValue) {
            navigate25Slot = new NavigateRouteAction(navigator, 25);
            composer.updateRememberedValue(navigate25Slot);
        }
        Function0 navigate25 = (Function0) navigate25Slot;
        composer.endReplaceGroup();
        // Theme mode and the appearance, notification, model and scroll settings after it use
        // SettingsCallback with a selector, for example 0 for theme mode and 6 for font size. All of
        // them capture the same store and are rebuilt only when it changes.
        String themeMode = ((AppSettingsState) settingsProvider.invoke()).getTheme();
        composer.startReplaceGroup(1553010127);
        AppSettingsStore settingsStore = this.$settingsStore;
        boolean themeModeChanged = composer.changed(settingsStore);
        Object themeModeSlot = composer.rememberedValue();
        if (themeModeChanged || themeModeSlot == emptyComposerValue) {
            themeModeSlot = new SettingsCallback(settingsStore, 0);
            composer.updateRememberedValue(themeModeSlot);
        }
        Function1 onThemeModeChange = (Function1) themeModeSlot;
        composer.endReplaceGroup();
        String languageTag = ((AppSettingsState) settingsProvider.invoke()).getLanguage();
        composer.startReplaceGroup(1553014015);
        // The language callback is keyed on both store and context with the non-short-circuit |,
        // since CaseDispatch with selector 22 captures both.
        boolean languageTagChanged = composer.changed(settingsStore) | composer.changed(context);
        Object languageTagSlot = composer.rememberedValue();
        if (languageTagChanged || languageTagSlot == emptyComposerValue) {
            languageTagSlot = new CaseDispatch(settingsStore, 22, context);
            composer.updateRememberedValue(languageTagSlot);
        }
        Function1 onLanguageTagChange = (Function1) languageTagSlot;
        composer.endReplaceGroup();
        // Font sizes are ints taken from the settings state and passed to the screen beside their
        // callbacks.
        int fontSize = ((AppSettingsState) settingsProvider.invoke()).getUiFontSize();
        composer.startReplaceGroup(1553021236);
        boolean fontSizeChanged = composer.changed(settingsStore);
        Object fontSizeSlot = composer.rememberedValue();
        if (fontSizeChanged || fontSizeSlot == emptyComposerValue) {
            fontSizeSlot = new SettingsCallback(settingsStore, 6);
            composer.updateRememberedValue(fontSizeSlot);
        }
        Function1 onFontSizeChange = (Function1) fontSizeSlot;
        composer.endReplaceGroup();
        int codeFontSize = ((AppSettingsState) settingsProvider.invoke()).getCodeFontSize();
        composer.startReplaceGroup(1553025334);
        boolean codeFontSizeChanged = composer.changed(settingsStore);
        Object codeFontSizeSlot = composer.rememberedValue();
        if (codeFontSizeChanged || codeFontSizeSlot == emptyComposerValue) {
            codeFontSizeSlot = new SettingsCallback(settingsStore, 7);
            composer.updateRememberedValue(codeFontSizeSlot);
        }
        Function1 onCodeFontSizeChange = (Function1) codeFontSizeSlot;
        composer.endReplaceGroup();
        String fontFamily = ((AppSettingsState) settingsProvider.invoke()).getSyntaxTheme();
        composer.startReplaceGroup(1553029397);
        boolean fontFamilyChanged = composer.changed(settingsStore);
        Object fontFamilySlot = composer.rememberedValue();
        if (fontFamilyChanged || fontFamilySlot == emptyComposerValue) {
            fontFamilySlot = new SettingsCallback(settingsStore, 1);
            composer.updateRememberedValue(fontFamilySlot);
        }
        Function1 onFontFamilyChange = (Function1) fontFamilySlot;
        composer.endReplaceGroup();
        boolean hapticsEnabled = ((AppSettingsState) settingsProvider.invoke()).getHapticsEnabled();
        composer.startReplaceGroup(1553033713);
        AppSettingsStore hapticsStore = this.$settingsStore;
        boolean hapticsChanged = composer.changed(hapticsStore);
        Object hapticsSlot = composer.rememberedValue();
        if (hapticsChanged || hapticsSlot == emptyComposerValue) {
            // Haptics goes back to a bound setter, with selector 13, instead of a SettingsCallback.
            hapticsSlot = new ActionDispatcher2(1, hapticsStore, AppSettingsStore.class, "setHapticsEnabled", "setHapticsEnabled(Z)V", 0, 13);
            composer.updateRememberedValue(hapticsSlot);
        }
        KFunction hapticsSetter = (KFunction) hapticsSlot;
        composer.endReplaceGroup();
        Function1 onHapticsEnabledChange = (Function1) hapticsSetter;
        String notificationSound = ((AppSettingsState) settingsProvider.invoke()).getSendBehavior();
        composer.startReplaceGroup(1553038397);
        boolean notificationSoundChanged = composer.changed(settingsStore);
        Object notificationSoundSlot = composer.rememberedValue();
        if (notificationSoundChanged || notificationSoundSlot == emptyComposerValue) {
            notificationSoundSlot = new SettingsCallback(settingsStore, 5);
            composer.updateRememberedValue(notificationSoundSlot);
        }
        Function1 onNotificationSoundChange = (Function1) notificationSoundSlot;
        composer.endReplaceGroup();
        boolean notificationsEnabled = ((AppSettingsState) settingsProvider.invoke()).getEnterToSend();
        composer.startReplaceGroup(1553043453);
        boolean notificationsChanged = composer.changed(settingsStore);
        Object notificationsSlot = composer.rememberedValue();
        if (notificationsChanged || notificationsSlot == emptyComposerValue) {
            notificationsSlot = new SettingsCallback(settingsStore, 4);
            composer.updateRememberedValue(notificationsSlot);
        }
        Function1 onNotificationsEnabledChange = (Function1) notificationsSlot;
        composer.endReplaceGroup();
        String defaultModel = ((AppSettingsState) settingsProvider.invoke()).getToolCallDetailLevel();
        composer.startReplaceGroup(1553047830);
        boolean defaultModelChanged = composer.changed(settingsStore);
        Object defaultModelSlot = composer.rememberedValue();
        if (defaultModelChanged || defaultModelSlot == emptyComposerValue) {
            defaultModelSlot = new SettingsCallback(settingsStore, 3);
            composer.updateRememberedValue(defaultModelSlot);
        }
        Function1 onDefaultModelChange = (Function1) defaultModelSlot;
        composer.endReplaceGroup();
        boolean autoScroll = ((AppSettingsState) settingsProvider.invoke()).getAutoExpandReasoning();
        composer.startReplaceGroup(1553051893);
        boolean autoScrollChanged = composer.changed(settingsStore);
        Object autoScrollSlot = composer.rememberedValue();
        if (autoScrollChanged || autoScrollSlot == emptyComposerValue) {
            autoScrollSlot = new SettingsCallback(settingsStore, 2);
            composer.updateRememberedValue(autoScrollSlot);
        }
        Function1 onAutoScrollChange = (Function1) autoScrollSlot;
        // Closes the auto-scroll group and opens the last two route groups, for selectors 14 and
        // 15.
        boolean navigate14Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1553054381, navigator);
        Object navigate14Slot = composer.rememberedValue();
        if (navigate14Changed || navigate14Slot == emptyComposerValue) {
            navigate14Slot = new NavigateRouteAction(navigator, 14);
            composer.updateRememberedValue(navigate14Slot);
        }
        Function0 navigate14 = (Function0) navigate14Slot;
        boolean navigate15Changed = ComposableOutline.endGroupAndCheckChanged(composer, false, 1553057514, navigator);
        Object navigate15Slot = composer.rememberedValue();
        if (navigate15Changed || navigate15Slot == emptyComposerValue) {
            navigate15Slot = new NavigateRouteAction(navigator, 15);
            composer.updateRememberedValue(navigate15Slot);
        }
        Function0 navigate15 = (Function0) navigate15Slot;
        composer.endReplaceGroup();
        // The auto-archive settings come in pairs. Stale days and maximum sessions each pair a
        // boolean setter, descriptor (Z)V, with an int setter, descriptor (I)V, using selectors 14
        // to 17.
        boolean autoArchiveStaleEnabled = ((AppSettingsState) settingsProvider.invoke()).getAutoArchiveStaleEnabled();
        composer.startReplaceGroup(1553063354);
        AppSettingsStore staleEnabledStore = this.$settingsStore;
        boolean staleEnabledChanged = composer.changed(staleEnabledStore);
        Object staleEnabledSlot = composer.rememberedValue();
        if (staleEnabledChanged || staleEnabledSlot == emptyComposerValue) {
            staleEnabledSlot = new ActionDispatcher2(1, staleEnabledStore, AppSettingsStore.class, "setAutoArchiveStaleEnabled", "setAutoArchiveStaleEnabled(Z)V", 0, 14);
            composer.updateRememberedValue(staleEnabledSlot);
        }
        KFunction staleEnabledSetter = (KFunction) staleEnabledSlot;
        composer.endReplaceGroup();
        Function1 onAutoArchiveStaleEnabledChange = (Function1) staleEnabledSetter;
        // The stale-days setter's descriptor (I)V takes a single int, so its callback is handed
        // the new number as one argument.
        int autoArchiveStaleDays = ((AppSettingsState) settingsProvider.invoke()).getAutoArchiveStaleDays();
        composer.startReplaceGroup(1553068407);
        AppSettingsStore staleDaysStore = this.$settingsStore;
        boolean staleDaysChanged = composer.changed(staleDaysStore);
        Object staleDaysSlot = composer.rememberedValue();
        if (staleDaysChanged || staleDaysSlot == emptyComposerValue) {
            staleDaysSlot = new ActionDispatcher2(1, staleDaysStore, AppSettingsStore.class, "setAutoArchiveStaleDays", "setAutoArchiveStaleDays(I)V", 0, 15);
            composer.updateRememberedValue(staleDaysSlot);
        }
        KFunction staleDaysSetter = (KFunction) staleDaysSlot;
        composer.endReplaceGroup();
        Function1 onAutoArchiveStaleDaysChange = (Function1) staleDaysSetter;
        boolean autoArchiveMaxSessionsEnabled = ((AppSettingsState) settingsProvider.invoke()).getAutoArchiveMaxSessionsEnabled();
        composer.startReplaceGroup(1553074240);
        AppSettingsStore maxSessionsEnabledStore = this.$settingsStore;
        boolean maxSessionsEnabledChanged = composer.changed(maxSessionsEnabledStore);
        Object maxSessionsEnabledSlot = composer.rememberedValue();
        if (maxSessionsEnabledChanged || maxSessionsEnabledSlot == emptyComposerValue) {
            maxSessionsEnabledSlot = new ActionDispatcher2(1, maxSessionsEnabledStore, AppSettingsStore.class, "setAutoArchiveMaxSessionsEnabled", "setAutoArchiveMaxSessionsEnabled(Z)V", 0, 16);
            composer.updateRememberedValue(maxSessionsEnabledSlot);
        }
        KFunction maxSessionsEnabledSetter = (KFunction) maxSessionsEnabledSlot;
        composer.endReplaceGroup();
        Function1 onAutoArchiveMaxSessionsEnabledChange = (Function1) maxSessionsEnabledSetter;
        int autoArchiveMaxSessions = ((AppSettingsState) settingsProvider.invoke()).getAutoArchiveMaxSessions();
        composer.startReplaceGroup(1553079673);
        AppSettingsStore maxSessionsStore = this.$settingsStore;
        boolean maxSessionsChanged = composer.changed(maxSessionsStore);
        Object maxSessionsSlot = composer.rememberedValue();
        if (maxSessionsChanged || maxSessionsSlot == emptyComposerValue) {
            maxSessionsSlot = new ActionDispatcher2(1, maxSessionsStore, AppSettingsStore.class, "setAutoArchiveMaxSessions", "setAutoArchiveMaxSessions(I)V", 0, 17);
            composer.updateRememberedValue(maxSessionsSlot);
        }
        KFunction maxSessionsSetter = (KFunction) maxSessionsSlot;
        composer.endReplaceGroup();
        Function1 onAutoArchiveMaxSessionsChange = (Function1) maxSessionsSetter;
        // Read only here, after every group, so the screen's loading flag comes from the collected
        // providers state in this composition.
        boolean loading = ((SettingsUiState) providersState.getValue()).getLoading();
        // Every value, callback and route action is passed by position. Many neighbouring
        // arguments share a type, such as the Function0 actions, so a swap still compiles but
        // wires a control to the wrong action.
        DensityHelper.SettingsScreen(loggedIn, featureFlagEnabled, this.$analyticsProvider, analyticsEnabled, onAnalyticsEnabledChange, idleStopEnabled, onIdleStopEnabledChange, this.$userEmail, this.$onRefresh, this.$onLogout, navigate12, navigate13, navigate16, navigate18, navigate19, navigate20, navigate21, guestBrowserControlEnabled, onGuestBrowserControlChange, deviceControlEnabled, onDeviceControlChange, apkInstallEnabled, onApkInstallChange, contextAction11, contextAction12, navigate22, navigate17, this.$onDismiss, dialogAction29, navigate23, navigate24, navigate25, themeMode, onThemeModeChange, languageTag, onLanguageTagChange, fontSize, onFontSizeChange, codeFontSize, onCodeFontSizeChange, fontFamily, onFontFamilyChange, hapticsEnabled, onHapticsEnabledChange, false, notificationSound, onNotificationSoundChange, notificationsEnabled, onNotificationsEnabledChange, defaultModel, onDefaultModelChange, autoScroll, onAutoScrollChange, navigate14, navigate15, autoArchiveStaleEnabled, onAutoArchiveStaleEnabledChange, autoArchiveStaleDays, onAutoArchiveStaleDaysChange, autoArchiveMaxSessionsEnabled, onAutoArchiveMaxSessionsEnabledChange, autoArchiveMaxSessions, onAutoArchiveMaxSessionsChange, loading, composer, 0, 0, 100663296, 0, 0, 0, 0, 0, 8192, 0);
        // Reading dialogVisible subscribes this composition to it, so setting it true recomposes
        // and adds UpdateDialog. When it is false this whole group is skipped.
        if ((Boolean) dialogVisible.getValue()) {
            composer.startReplaceGroup(1553087724);
            Object dialogAction28Slot = composer.rememberedValue();
            if (dialogAction28Slot == emptyComposerValue) {
                // The group leaves the composition while the flag is false, so this action is
                // built again each time the dialog reappears. It captures the same dialogVisible
                // state with selector 28.
                dialogAction28Slot = new CommandBuilder(dialogVisible, 28);
                composer.updateRememberedValue(dialogAction28Slot);
            }
            Function0 dialogAction28 = (Function0) dialogAction28Slot;
            composer.endReplaceGroup();
            AppUtilsKt.UpdateDialog(this.$userEmail, dialogAction28, composer, 48);
        }
        return Unit.INSTANCE;
    }
}
