/*
 * Supplies the content of two settings routes from one class, selected by switchIndex: 0 draws the
 * provider authentication screen, and every other value draws the GitHub settings screen. Both
 * paths read the view model's providersState through the composer, then build each callback in its
 * own block bracketed by a0 with a distinct constant and q(false). A block reuses the object
 * returned by P unless h reports true for a captured value or P returns the sentinel S.m_2.a. The
 * finished callbacks and the current SettingsUiState go to ProcessFactory.ProviderAuthContent or
 * GitHubSettingsContent.
 */
package app.settings2;

import F1.I_2;
import android.content.Context;
import app.chat2.ActionDispatcher2;
import app.actions.ViewModelAction;
import app.bridge.FunctionAdapter;
import app.github.GitHubSettingsScreenKt;
import app.shared.ProcessFactory;
import app.settings.ProviderAuthViewModel2;
import app.settings.SettingsUiState;

/** Composable route content: provider settings for index 0, GitHub settings otherwise. */
public final class SettingsNavGraphBuilder implements O3.g_2 {
	public final ProviderAuthViewModel2 $viewModel;
	public final Context $context;
	public final I_2 $navigator;
	public final int switchIndex;

	public SettingsNavGraphBuilder(ProviderAuthViewModel2 viewModel, Context context, I_2 navigator, int switchIndex) {
		this.switchIndex = switchIndex;
		this.$viewModel = viewModel;
		this.$context = context;
		this.$navigator = navigator;
	}

	@Override
	public final Object invoke(Object scope, Object entry, Object composer, Object flags) {
		// Index 0 goes to the typed invoke overload; every other value, negatives included, goes
		// to invokeGitHubSettings. Both paths return A3.A_2.a, so the result never shows which
		// screen was drawn.
		switch (switchIndex) {
			case 0: {
				// The casts to r.i_2 and the other types select the typed overload below instead
				// of recursing into this method. An argument of the wrong type throws
				// ClassCastException here.
				this.invoke((r.i_2) scope, (F1.l_2) entry, (S.r_2) composer, (Number) flags);
				return A3.A_2.a;
			}
			default: {
				this.invokeGitHubSettings((r.i_2) scope, (F1.l_2) entry, (S.r_2) composer, (Number) flags);
				return A3.A_2.a;
			}
		}
	}


	public final void invoke(r.i_2 $this$composable, F1.l_2 it, S.r_2 composer, Number flags) {
		r.a_2.n(flags, $this$composable, "$this$composable", it, "it");
		// The state holder is obtained first, but getValue is only called after the refresh effect
		// is passed to S.d_2.f.
		S.V0_2 uiState = S.d_2.z($viewModel.providersState, composer);
		A3.A_2 unit = A3.A_2.a;
		composer.a0(1553660731);
		boolean invalid = composer.h($viewModel);
		Object cached = composer.P();
		S.T_2 empty = S.m_2.a;
		// Rebuild rule used by every block in this method: a new object is built and stored with
		// k0 only when h reported true or P returned the sentinel. Otherwise the stored object is
		// reused, so callbacks keep their identity across calls with the same view model.
		if (invalid || cached == empty) {
			cached = new ProviderAuthRefreshAction($viewModel, null);
			composer.k0(cached);
		}

		O3.e_2 refreshEffect = (O3.e_2) cached;
		composer.q(false);
		// The refresh action is paired with the constant unit, so the only thing that changes
		// between calls is the action object, which is rebuilt when the view model changes.
		S.d_2.f(refreshEffect, composer, unit);
		SettingsUiState value = (SettingsUiState) uiState.getValue();
		composer.a0(1553665331);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			// Method references share one argument pattern: arity, receiver, receiver class,
			// method name with its JVM descriptor, a 0, then a final integer that differs between
			// references of the same adapter class (26 here).
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "openProviderAuth", "openProviderAuth(Ljava/lang/String;)V", 0, 26);
			composer.k0(cached);
		}

		// The stored object is cast first to U3.e_2 and then to the callback type. Both casts must
		// hold, so whatever P returns for this block has to be one of these adapter classes.
		U3.e_2 reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onOpenProviderAuth = (O3.c_2) reference;
		composer.a0(1553667835);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			// selectProviderAuthMethod takes an int, yet it is cast to the same O3.c_2 as the
			// string setters, so its argument type is not checked at this cast.
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "selectProviderAuthMethod", "selectProviderAuthMethod(I)V", 0, 28);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onSelectAuthMethod = (O3.c_2) reference;
		composer.a0(1553670362);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			// updateProviderAuthInput takes two strings, so it uses FunctionAdapter with arity 2
			// and is cast to the two-argument O3.e_2 below instead of O3.c_2.
			cached = new FunctionAdapter(2, $viewModel, ProviderAuthViewModel2.class, "updateProviderAuthInput", "updateProviderAuthInput(Ljava/lang/String;Ljava/lang/String;)V", 0, 17);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.e_2 onUpdateAuthInput = (O3.e_2) reference;
		composer.a0(1553672759);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateProviderApiKey", "updateProviderApiKey(Ljava/lang/String;)V", 0, 29);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onUpdateApiKey = (O3.c_2) reference;
		composer.a0(1553675189);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			// Zero-argument references such as submitProviderAuth use arity 0 and are cast to
			// O3.a_2. An arity that does not match the cast type fails with ClassCastException at
			// the cast.
			cached = new ActionInvoker(0, $viewModel, ProviderAuthViewModel2.class, "submitProviderAuth", "submitProviderAuth()V", 0, 0);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.a_2 onSubmitAuth = (O3.a_2) reference;
		composer.a0(1553677656);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher(1, $viewModel, ProviderAuthViewModel2.class, "completeProviderOAuth", "completeProviderOAuth(Ljava/lang/String;)V", 0, 0);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onCompleteOAuth = (O3.c_2) reference;
		composer.a0(1553680117);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher(1, $viewModel, ProviderAuthViewModel2.class, "disconnectProvider", "disconnectProvider(Ljava/lang/String;)V", 0, 1);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onDisconnectProvider = (O3.c_2) reference;
		composer.a0(1553682651);
		invalid = composer.h($context);
		boolean viewModelInvalid = composer.h($viewModel);
		cached = composer.P();
		// h is called on the context and on the view model before the check. The non-short-circuit
		// | ensures both calls happen every time, and a change in either one rebuilds the
		// UrlOpener.
		if (invalid | viewModelInvalid || cached == empty) {
			ProviderAuthViewModel2 viewModel = $viewModel;
			Context context = $context;
			// The last argument is 0 here and 1 in invokeGitHubSettings, so the two routes get
			// separate openers over the same context and view model.
			cached = new UrlOpener(context, viewModel, 0);
			composer.k0(cached);
		}

		// Unlike the method references, UrlOpener is cast straight to O3.c_2 without going through
		// U3.e_2.
		O3.c_2 onOpenUrl = (O3.c_2) cached;
		composer.q(false);
		composer.a0(1553690198);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "dismissProviderAuth", "dismissProviderAuth()V", 0, 25);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.a_2 onDismissAuth = (O3.a_2) reference;
		composer.a0(1553692696);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "openAddCustomProvider", "openAddCustomProvider()V", 0, 26);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.a_2 onAddCustomProvider = (O3.a_2) reference;
		composer.a0(1553695289);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderId", "updateCustomProviderId(Ljava/lang/String;)V", 0, 20);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onCustomProviderId = (O3.c_2) reference;
		composer.a0(1553697979);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderName", "updateCustomProviderName(Ljava/lang/String;)V", 0, 21);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onCustomProviderName = (O3.c_2) reference;
		composer.a0(1553700830);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderBaseUrl", "updateCustomProviderBaseUrl(Ljava/lang/String;)V", 0, 22);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onCustomProviderBaseUrl = (O3.c_2) reference;
		composer.a0(1553703741);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderModels", "updateCustomProviderModels(Ljava/lang/String;)V", 0, 23);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onCustomProviderModels = (O3.c_2) reference;
		composer.a0(1553706621);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "updateCustomProviderApiKey", "updateCustomProviderApiKey(Ljava/lang/String;)V", 0, 24);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onCustomProviderApiKey = (O3.c_2) reference;
		composer.a0(1553709468);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "fetchCustomProviderModels", "fetchCustomProviderModels()V", 0, 27);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.a_2 onFetchCustomModels = (O3.a_2) reference;
		composer.a0(1553712057);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "openEditCustomProvider", "openEditCustomProvider(Ljava/lang/String;)V", 0, 25);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onEditCustomProvider = (O3.c_2) reference;
		composer.a0(1553714615);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "submitCustomProvider", "submitCustomProvider()V", 0, 28);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.a_2 onSubmitCustomProvider = (O3.a_2) reference;
		composer.a0(1553717342);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ViewModelAction(0, $viewModel, ProviderAuthViewModel2.class, "dismissCustomProviderDialog", "dismissCustomProviderDialog()V", 0, 29);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.a_2 onDismissCustomDialog = (O3.a_2) reference;
		composer.a0(1553720055);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionDispatcher2(1, $viewModel, ProviderAuthViewModel2.class, "removeCustomProvider", "removeCustomProvider(Ljava/lang/String;)V", 0, 27);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.c_2 onRemoveCustomProvider = (O3.c_2) reference;
		composer.a0(1553722032);
		invalid = composer.h($navigator);
		cached = composer.P();
		if (invalid || cached == empty) {
			// Index 0 selects the branch of SettingsNavigationAction that calls n. This block
			// checks only the navigator because the action captures nothing else.
			cached = new SettingsNavigationAction($navigator, 0);
			composer.k0(cached);
		}

		O3.a_2 onBack = (O3.a_2) cached;
		composer.q(false);
		// The 21 callbacks are passed by position after the state, so their order must match the
		// parameter list of ProviderAuthContent. Swapping two O3.c_2 callbacks would still compile
		// but call the wrong view model method. The three trailing zeros are passed unchanged.
		ProcessFactory.ProviderAuthContent(value, onOpenProviderAuth, onSelectAuthMethod, onUpdateAuthInput, onUpdateApiKey, onSubmitAuth, onCompleteOAuth, onDisconnectProvider, onOpenUrl, onDismissAuth, onAddCustomProvider, onCustomProviderId, onCustomProviderName, onCustomProviderBaseUrl, onCustomProviderModels, onCustomProviderApiKey, onFetchCustomModels, onEditCustomProvider, onSubmitCustomProvider, onDismissCustomDialog, onRemoveCustomProvider, onBack, composer, 0, 0, 0);
	}

	/**
	 * GitHub route content: reads the same providersState, builds four callbacks with the same
	 * rebuild rule, and passes them to GitHubSettingsContent.
	 */
	public final void invokeGitHubSettings(r.i_2 $this$composable, F1.l_2 it, S.r_2 composer, Number flags) {
		r.a_2.n(flags, $this$composable, "$this$composable", it, "it");
		// No refresh action is passed to S.d_2.f on this path, so syncConnection is not requested
		// from here.
		SettingsUiState value = (SettingsUiState) S.d_2.z($viewModel.providersState, composer).getValue();
		composer.a0(1553730040);
		boolean invalid = composer.h($viewModel);
		Object cached = composer.P();
		S.T_2 empty = S.m_2.a;
		if (invalid || cached == empty) {
			cached = new ActionInvoker(0, $viewModel, ProviderAuthViewModel2.class, "beginGitHubDeviceFlow", "beginGitHubDeviceFlow()V", 0, 1);
			composer.k0(cached);
		}

		U3.e_2 reference = (U3.e_2) cached;
		composer.q(false);
		O3.a_2 onBeginDeviceFlow = (O3.a_2) reference;
		composer.a0(1553732243);
		invalid = composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new ActionInvoker(0, $viewModel, ProviderAuthViewModel2.class, "disconnectGitHub", "disconnectGitHub()V", 0, 2);
			composer.k0(cached);
		}

		reference = (U3.e_2) cached;
		composer.q(false);
		O3.a_2 onDisconnectGitHub = (O3.a_2) reference;
		composer.a0(1553734651);
		// Both h calls sit in one expression joined by |, so each is still evaluated before the
		// check, just as in the two-statement form of the provider route.
		invalid = composer.h($context) | composer.h($viewModel);
		cached = composer.P();
		if (invalid || cached == empty) {
			cached = new UrlOpener($context, $viewModel, 1);
			composer.k0(cached);
		}

		O3.c_2 onOpenUrl = (O3.c_2) cached;
		composer.q(false);
		composer.a0(1553741712);
		invalid = composer.h($navigator);
		cached = composer.P();
		if (invalid || cached == empty) {
			// Index 1 also ends in n, the same behaviour as index 0, but it is a separate instance
			// built for this route.
			cached = new SettingsNavigationAction($navigator, 1);
			composer.k0(cached);
		}

		O3.a_2 onBack = (O3.a_2) cached;
		composer.q(false);
		// The callbacks go in the order begin device flow, disconnect, open URL, back, and the
		// trailing 0 is passed unchanged.
		GitHubSettingsScreenKt.GitHubSettingsContent(value, onBeginDeviceFlow, onDisconnectGitHub, onOpenUrl, onBack, composer, 0);
	}
}
