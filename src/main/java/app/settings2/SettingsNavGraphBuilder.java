/*
 * Supplies the content of two settings routes from one class, selected by switchIndex: 0 draws the
 * provider authentication screen, and every other value draws the GitHub settings screen. Both
 * paths read the view model's providersState through the composer, then build each callback in its
 * own block bracketed by a0 with a distinct constant and q(false). A block reuses the object
 * returned by P unless h reports true for a captured value or P returns the sentinel Composer.Companion.getEmpty(). The
 * finished callbacks and the current SettingsUiState go to ProcessFactory.ProviderAuthContent or
 * GitHubSettingsContent.
 */
package app.settings2;

import androidx.compose.runtime.EffectsKt;
import kotlin.jvm.internal.Intrinsics;
import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.reflect.KFunction;
import android.content.Context;
import app.chat2.ActionDispatcher2;
import app.actions.ViewModelAction;
import app.bridge.FunctionAdapter;
import app.github.GitHubSettingsScreenKt;
import app.shared.ProcessFactory;
import app.settings.ProviderAuthViewModel2;
import app.settings.SettingsUiState;

/** Composable route content: provider settings for index 0, GitHub settings otherwise. */
public final class SettingsNavGraphBuilder implements Function4 {
	public final ProviderAuthViewModel2 $viewModel;
	public final Context $context;
	public final NavHostController $navigator;
	public final int switchIndex;

	public SettingsNavGraphBuilder(ProviderAuthViewModel2 viewModel, Context context, NavHostController navigator, int switchIndex) {
		this.switchIndex = switchIndex;
		this.$viewModel = viewModel;
		this.$context = context;
		this.$navigator = navigator;
	}

	@Override
	public final Object invoke(Object scope, Object entry, Object composer, Object flags) {
		// Index 0 goes to the typed invoke overload; every other value, negatives included, goes
		// to invokeGitHubSettings. Both paths return Unit.INSTANCE, so the result never shows which
		// screen was drawn.
		switch (switchIndex) {
			case 0: {
				// The casts to AnimatedContentScope and the other types select the typed overload below instead
				// of recursing into this method. An argument of the wrong type throws
				// ClassCastException here.
				this.invoke((AnimatedContentScope) scope, (NavBackStackEntry) entry, (Composer) composer, (Number) flags);
				return Unit.INSTANCE;
			}
			default: {
				this.invokeGitHubSettings((AnimatedContentScope) scope, (NavBackStackEntry) entry, (Composer) composer, (Number) flags);
				return Unit.INSTANCE;
			}
		}
	}


	public final void invoke(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer composer, Number flags) {
		flags.intValue(); Intrinsics.checkNotNullParameter($this$composable, "$this$composable"); Intrinsics.checkNotNullParameter(it, "it");
		// The state holder is obtained first, but getValue is only called after the refresh effect
		// is passed to LaunchedEffect.
		State uiState = SnapshotStateKt.collectAsState($viewModel.getProvidersState(), null, composer, 0, 1);
		Unit unit = Unit.INSTANCE;
		composer.startReplaceGroup(1553660731);
		boolean invalid = composer.changedInstance($viewModel);
		Object cached = composer.rememberedValue();
		Object empty = Composer.Companion.getEmpty();
		// Rebuild rule used by every block in this method: a new object is built and stored with
		// k0 only when h reported true or P returned the sentinel. Otherwise the stored object is
		// reused, so callbacks keep their identity across calls with the same view model.
		if (invalid || cached == empty) {
			cached = new ProviderAuthRefreshAction($viewModel, null);
			composer.updateRememberedValue(cached);
		}

		Function2 refreshEffect = (Function2) cached;
		composer.endReplaceGroup();
		// The refresh action is paired with the constant unit, so the only thing that changes
		// between calls is the action object, which is rebuilt when the view model changes.
		EffectsKt.LaunchedEffect(unit, refreshEffect, composer, 0);
		SettingsUiState value = (SettingsUiState) uiState.getValue();
		composer.startReplaceGroup(1553665331);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			// Method references share one argument pattern: arity, receiver, receiver class,
			// method name with its JVM descriptor, a 0, then a final integer that differs between
			// references of the same adapter class (26 here).
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "openProviderAuth", "openProviderAuth(Ljava/lang/String;)V", 0, 26);
			composer.updateRememberedValue(cached);
		}

		// The stored object is cast first to KFunction and then to the callback type. Both casts must
		// hold, so whatever P returns for this block has to be one of these adapter classes.
		KFunction reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onOpenProviderAuth = (Function1) reference;
		composer.startReplaceGroup(1553667835);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			// selectProviderAuthMethod takes an int, yet it is cast to the same Function1 as the
			// string setters, so its argument type is not checked at this cast.
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "selectProviderAuthMethod", "selectProviderAuthMethod(I)V", 0, 28);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onSelectAuthMethod = (Function1) reference;
		composer.startReplaceGroup(1553670362);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			// updateProviderAuthInput takes two strings, so it uses FunctionAdapter with arity 2
			// and is cast to the two-argument Function2 below instead of Function1.
			cached = new FunctionAdapter(2, $viewModel, ProviderAuthViewModel2.class, "updateProviderAuthInput", "updateProviderAuthInput(Ljava/lang/String;Ljava/lang/String;)V", 0, 17);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function2 onUpdateAuthInput = (Function2) reference;
		composer.startReplaceGroup(1553672759);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateProviderApiKey", "updateProviderApiKey(Ljava/lang/String;)V", 0, 29);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onUpdateApiKey = (Function1) reference;
		composer.startReplaceGroup(1553675189);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			// Zero-argument references such as submitProviderAuth use arity 0 and are cast to
			// Function0. An arity that does not match the cast type fails with ClassCastException at
			// the cast.
			cached = new ActionInvoker(0, $viewModel, ProviderAuthViewModel2.class, "submitProviderAuth", "submitProviderAuth()V", 0, 0);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function0 onSubmitAuth = (Function0) reference;
		composer.startReplaceGroup(1553677656);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher(1, $viewModel, ProviderAuthViewModel2.class, "completeProviderOAuth", "completeProviderOAuth(Ljava/lang/String;)V", 0, 0);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onCompleteOAuth = (Function1) reference;
		composer.startReplaceGroup(1553680117);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher(1, $viewModel, ProviderAuthViewModel2.class, "disconnectProvider", "disconnectProvider(Ljava/lang/String;)V", 0, 1);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onDisconnectProvider = (Function1) reference;
		composer.startReplaceGroup(1553682651);
		invalid = composer.changedInstance($context);
		boolean viewModelInvalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		// h is called on the context and on the view model before the check. The non-short-circuit
		// | ensures both calls happen every time, and a change in either one rebuilds the
		// UrlOpener.
		if (invalid | viewModelInvalid || cached == empty) {
			ProviderAuthViewModel2 viewModel = $viewModel;
			Context context = $context;
			// The last argument is 0 here and 1 in invokeGitHubSettings, so the two routes get
			// separate openers over the same context and view model.
			cached = new UrlOpener(context, viewModel, 0);
			composer.updateRememberedValue(cached);
		}

		// Unlike the method references, UrlOpener is cast straight to Function1 without going through
		// KFunction.
		Function1 onOpenUrl = (Function1) cached;
		composer.endReplaceGroup();
		composer.startReplaceGroup(1553690198);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "dismissProviderAuth", "dismissProviderAuth()V", 0, 25);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function0 onDismissAuth = (Function0) reference;
		composer.startReplaceGroup(1553692696);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "openAddCustomProvider", "openAddCustomProvider()V", 0, 26);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function0 onAddCustomProvider = (Function0) reference;
		composer.startReplaceGroup(1553695289);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderId", "updateCustomProviderId(Ljava/lang/String;)V", 0, 20);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onCustomProviderId = (Function1) reference;
		composer.startReplaceGroup(1553697979);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderName", "updateCustomProviderName(Ljava/lang/String;)V", 0, 21);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onCustomProviderName = (Function1) reference;
		composer.startReplaceGroup(1553700830);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderBaseUrl", "updateCustomProviderBaseUrl(Ljava/lang/String;)V", 0, 22);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onCustomProviderBaseUrl = (Function1) reference;
		composer.startReplaceGroup(1553703741);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderModels", "updateCustomProviderModels(Ljava/lang/String;)V", 0, 23);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onCustomProviderModels = (Function1) reference;
		composer.startReplaceGroup(1553706621);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderApiKey", "updateCustomProviderApiKey(Ljava/lang/String;)V", 0, 24);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onCustomProviderApiKey = (Function1) reference;
		composer.startReplaceGroup(1553709468);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "fetchCustomProviderModels", "fetchCustomProviderModels()V", 0, 27);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function0 onFetchCustomModels = (Function0) reference;
		composer.startReplaceGroup(1553712057);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "openEditCustomProvider", "openEditCustomProvider(Ljava/lang/String;)V", 0, 25);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onEditCustomProvider = (Function1) reference;
		composer.startReplaceGroup(1553714615);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "submitCustomProvider", "submitCustomProvider()V", 0, 28);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function0 onSubmitCustomProvider = (Function0) reference;
		composer.startReplaceGroup(1553717342);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "dismissCustomProviderDialog", "dismissCustomProviderDialog()V", 0, 29);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function0 onDismissCustomDialog = (Function0) reference;
		composer.startReplaceGroup(1553720055);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "removeCustomProvider", "removeCustomProvider(Ljava/lang/String;)V", 0, 27);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function1 onRemoveCustomProvider = (Function1) reference;
		composer.startReplaceGroup(1553722032);
		invalid = composer.changedInstance($navigator);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			// Index 0 selects the branch of SettingsNavigationAction that calls n. This block
			// checks only the navigator because the action captures nothing else.
			cached = new SettingsNavigationAction($navigator, 0);
			composer.updateRememberedValue(cached);
		}

		Function0 onBack = (Function0) cached;
		composer.endReplaceGroup();
		// The 21 callbacks are passed by position after the state, so their order must match the
		// parameter list of ProviderAuthContent. Swapping two Function1 callbacks would still compile
		// but call the wrong view model method. The three trailing zeros are passed unchanged.
		ProcessFactory.ProviderAuthContent(value, onOpenProviderAuth, onSelectAuthMethod, onUpdateAuthInput, onUpdateApiKey, onSubmitAuth, onCompleteOAuth, onDisconnectProvider, onOpenUrl, onDismissAuth, onAddCustomProvider, onCustomProviderId, onCustomProviderName, onCustomProviderBaseUrl, onCustomProviderModels, onCustomProviderApiKey, onFetchCustomModels, onEditCustomProvider, onSubmitCustomProvider, onDismissCustomDialog, onRemoveCustomProvider, onBack, composer, 0, 0, 0);
	}

	/**
	 * GitHub route content: reads the same providersState, builds four callbacks with the same
	 * rebuild rule, and passes them to GitHubSettingsContent.
	 */
	public final void invokeGitHubSettings(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer composer, Number flags) {
		flags.intValue(); Intrinsics.checkNotNullParameter($this$composable, "$this$composable"); Intrinsics.checkNotNullParameter(it, "it");
		// No refresh action is passed to LaunchedEffect on this path, so syncConnection is not requested
		// from here.
		SettingsUiState value = (SettingsUiState) SnapshotStateKt.collectAsState($viewModel.getProvidersState(), null, composer, 0, 1).getValue();
		composer.startReplaceGroup(1553730040);
		boolean invalid = composer.changedInstance($viewModel);
		Object cached = composer.rememberedValue();
		Object empty = Composer.Companion.getEmpty();
		if (invalid || cached == empty) {
			cached = new ActionInvoker(0, $viewModel, ProviderAuthViewModel2.class, "beginGitHubDeviceFlow", "beginGitHubDeviceFlow()V", 0, 1);
			composer.updateRememberedValue(cached);
		}

		KFunction reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function0 onBeginDeviceFlow = (Function0) reference;
		composer.startReplaceGroup(1553732243);
		invalid = composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new ActionInvoker(0, $viewModel, ProviderAuthViewModel2.class, "disconnectGitHub", "disconnectGitHub()V", 0, 2);
			composer.updateRememberedValue(cached);
		}

		reference = (KFunction) cached;
		composer.endReplaceGroup();
		Function0 onDisconnectGitHub = (Function0) reference;
		composer.startReplaceGroup(1553734651);
		// Both h calls sit in one expression joined by |, so each is still evaluated before the
		// check, just as in the two-statement form of the provider route.
		invalid = composer.changedInstance($context) | composer.changedInstance($viewModel);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			cached = new UrlOpener($context, $viewModel, 1);
			composer.updateRememberedValue(cached);
		}

		Function1 onOpenUrl = (Function1) cached;
		composer.endReplaceGroup();
		composer.startReplaceGroup(1553741712);
		invalid = composer.changedInstance($navigator);
		cached = composer.rememberedValue();
		if (invalid || cached == empty) {
			// Index 1 also ends in n, the same behaviour as index 0, but it is a separate instance
			// built for this route.
			cached = new SettingsNavigationAction($navigator, 1);
			composer.updateRememberedValue(cached);
		}

		Function0 onBack = (Function0) cached;
		composer.endReplaceGroup();
		// The callbacks go in the order begin device flow, disconnect, open URL, back, and the
		// trailing 0 is passed unchanged.
		GitHubSettingsScreenKt.GitHubSettingsContent(value, onBeginDeviceFlow, onDisconnectGitHub, onOpenUrl, onBack, composer, 0);
	}
}
