/*
 * No-argument callback whose branch is fixed at construction by switchIndex. Most indices call n
 * on the navigator, and a few pass a route name to I_2.m; every branch returns A3.A_2.a.
 */
package app.settings2;

import F1.I_2;

/** Navigation callback of the settings screens: goes back or opens a settings route, chosen by the index. */
public final class SettingsNavigationAction implements O3.a_2 {
	/**
	 * Selects the branch in invoke. In this document SettingsNavGraphBuilder passes 0 for the
	 * provider route and 1 for the GitHub route, and both of those branches call n.
	 */
	public final int switchIndex;
	public final I_2 $navigator;

	public SettingsNavigationAction(I_2 navigator, int switchIndex) {
		this.switchIndex = switchIndex;
		this.$navigator = navigator;
	}

	@Override
	public final Object invoke() {
		switch (switchIndex) {
			case 0:
				$navigator.n();
				return A3.A_2.a;
			case 1:
				$navigator.n();
				return A3.A_2.a;
			case 2:
				$navigator.n();
				return A3.A_2.a;
			case 3:
				$navigator.n();
				return A3.A_2.a;
			case 4:
				$navigator.n();
				return A3.A_2.a;
			case 5:
				$navigator.n();
				return A3.A_2.a;
			case 6:
				$navigator.n();
				return A3.A_2.a;
			case 7:
				$navigator.n();
				return A3.A_2.a;
			case 8:
				$navigator.n();
				return A3.A_2.a;
			case 9:
				$navigator.n();
				return A3.A_2.a;
			case 10:
				$navigator.n();
				return A3.A_2.a;
			case 11:
				// Indices 11 to 14 each pass one route string to I_2.m, with null and 6 as the
				// other arguments. For example, index 12 passes settings-agent-claude.
				I_2.m($navigator, "settings-agent-opencode", null, 6);
				return A3.A_2.a;
			case 12:
				I_2.m($navigator, "settings-agent-claude", null, 6);
				return A3.A_2.a;
			case 13:
				I_2.m($navigator, "settings-agent-antigravity", null, 6);
				return A3.A_2.a;
			case 14:
				I_2.m($navigator, "settings-agent-codex", null, 6);
				return A3.A_2.a;
			case 15:
				$navigator.n();
				return A3.A_2.a;
			case 16:
				I_2.m($navigator, "android-setup", null, 6);
				return A3.A_2.a;
			case 17:
				I_2.m($navigator, "settings-providers", null, 6);
				return A3.A_2.a;
			case 18:
				I_2.m($navigator, "settings-model-visibility", null, 6);
				return A3.A_2.a;
			case 19:
				I_2.m($navigator, "settings-system-prompt", null, 6);
				return A3.A_2.a;
			case 20:
				I_2.m($navigator, "settings-mcp", null, 6);
				return A3.A_2.a;
			case 21:
				$navigator.n();
				return A3.A_2.a;
			case 22:
				$navigator.n();
				return A3.A_2.a;
			case 23:
				// Index 23 passes the same route string as index 19, so both open the same target.
				I_2.m($navigator, "settings-system-prompt", null, 6);
				return A3.A_2.a;
			case 24:
				I_2.m($navigator, "settings-mcp-claude", null, 6);
				return A3.A_2.a;
			case 25:
				$navigator.n();
				return A3.A_2.a;
			case 26:
				$navigator.n();
				return A3.A_2.a;
			case 27:
				$navigator.n();
				return A3.A_2.a;
			case 28:
				$navigator.n();
				return A3.A_2.a;
			// Any index outside 0 to 28, including a negative one, falls through to n, as most
			// numbered cases do.
			default:
				$navigator.n();
				return A3.A_2.a;
		}
	}
}
