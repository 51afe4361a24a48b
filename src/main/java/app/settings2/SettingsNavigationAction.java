/*
 * No-argument callback whose branch is fixed at construction by switchIndex. Most indices call n
 * on the navigator, and a few pass a route name to NavHostController.m; every branch returns Unit.INSTANCE.
 */
package app.settings2;

import androidx.navigation.NavHostController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


/** Navigation callback of the settings screens: goes back or opens a settings route, chosen by the index. */
public final class SettingsNavigationAction implements Function0 {
	/**
	 * Selects the branch in invoke. In this document SettingsNavGraphBuilder passes 0 for the
	 * provider route and 1 for the GitHub route, and both of those branches call n.
	 */
	public final int switchIndex;
	public final NavHostController $navigator;

	public SettingsNavigationAction(NavHostController navigator, int switchIndex) {
		this.switchIndex = switchIndex;
		this.$navigator = navigator;
	}

	@Override
	public final Object invoke() {
		switch (switchIndex) {
			case 0:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 1:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 2:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 3:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 4:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 5:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 6:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 7:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 8:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 9:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 10:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 11:
				// Indices 11 to 14 each pass one route string to NavHostController.m, with null and 6 as the
				// other arguments. For example, index 12 passes settings-agent-claude.
				$navigator.navigate("settings-agent-opencode");
				return Unit.INSTANCE;
			case 12:
				$navigator.navigate("settings-agent-claude");
				return Unit.INSTANCE;
			case 13:
				$navigator.navigate("settings-agent-antigravity");
				return Unit.INSTANCE;
			case 14:
				$navigator.navigate("settings-agent-codex");
				return Unit.INSTANCE;
			case 15:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 16:
				$navigator.navigate("android-setup");
				return Unit.INSTANCE;
			case 17:
				$navigator.navigate("settings-providers");
				return Unit.INSTANCE;
			case 18:
				$navigator.navigate("settings-model-visibility");
				return Unit.INSTANCE;
			case 19:
				$navigator.navigate("settings-system-prompt");
				return Unit.INSTANCE;
			case 20:
				$navigator.navigate("settings-mcp");
				return Unit.INSTANCE;
			case 21:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 22:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 23:
				// Index 23 passes the same route string as index 19, so both open the same target.
				$navigator.navigate("settings-system-prompt");
				return Unit.INSTANCE;
			case 24:
				$navigator.navigate("settings-mcp-claude");
				return Unit.INSTANCE;
			case 25:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 26:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 27:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			case 28:
				$navigator.popBackStack();
				return Unit.INSTANCE;
			// Any index outside 0 to 28, including a negative one, falls through to n, as most
			// numbered cases do.
			default:
				$navigator.popBackStack();
				return Unit.INSTANCE;
		}
	}
}
