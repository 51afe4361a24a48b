/*
 * Performs one of two navigation calls on the stored NavHostController, each time updating the stored state
 * first so it has already changed when l is called.
 */
package app.chat2;

import androidx.compose.runtime.MutableState;
import androidx.navigation.NavHostController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.navigation.RouteAction;
import app.routes.Routes;

public final class ActionHandler implements Function0 {
    // Selects which of the two navigation actions this instance performs
    public final int variant;
    public final NavHostController navController;
    public final MutableState state;

    public ActionHandler(NavHostController navController, MutableState state, int variant) {
        this.variant = variant;
        this.navController = navController;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        NavHostController navController = this.navController;
        MutableState state = this.state;
        switch (this.variant) {
            case 0:
                Object style = ScreenStateKt.style;
                // Variant 0 writes false before navigating with the fixed route and
                // RouteAction(8).
                state.setValue(Boolean.FALSE);
                navController.navigate("local-runtime-management", new RouteAction(8));
                break;
            // Every variant other than 0 takes this branch. It clears the state through
            // ScreenStateKt.setState and then navigates to Routes.routeFor("") with
            // RouteAction(18).
            default:
                ScreenStateKt.setState(state, null);
                navController.navigate(Routes.routeFor(""), new RouteAction(18));
                break;
        }
        return unit;
    }
}
