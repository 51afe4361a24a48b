/*
 * Performs one of two navigation calls on the stored F1.I_2, each time updating the stored state
 * first so it has already changed when l is called.
 */
package app.chat2;

import app.navigation.RouteAction;
import app.routes.Routes;

public final class ActionHandler implements O3.a_2 {
    // Selects which of the two navigation actions this instance performs
    public final int variant;
    public final F1.I_2 navController;
    public final S.Z_2 state;

    public ActionHandler(F1.I_2 navController, S.Z_2 state, int variant) {
        this.variant = variant;
        this.navController = navController;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        A3.A_2 unit = A3.A_2.a;
        F1.I_2 navController = this.navController;
        S.Z_2 state = this.state;
        switch (this.variant) {
            case 0:
                H.v_2 style = ScreenStateKt.style;
                // Variant 0 writes false before navigating with the fixed route and
                // RouteAction(8).
                state.setValue(Boolean.FALSE);
                navController.l("local-runtime-management", new RouteAction(8));
                break;
            // Every variant other than 0 takes this branch. It clears the state through
            // ScreenStateKt.setState and then navigates to Routes.routeFor("") with
            // RouteAction(18).
            default:
                ScreenStateKt.setState(state, null);
                navController.l(Routes.routeFor(""), new RouteAction(18));
                break;
        }
        return unit;
    }
}
