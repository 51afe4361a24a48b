/*
 * Coroutine body that turns a staged terminal request into navigation. It reads the request from
 * the Compose state and stops if there is none. Otherwise it rewrites the view model's ui state
 * flow, then navigates to a route built from the request's directory and command. The request is
 * held in a local before the flow is rewritten, so navigation still has it afterwards.
 */
package app.chat2;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import app.dispatch2.ProjectActionsUiState;
import app.dispatch2.ProjectActionsViewModel;
import androidx.navigation.NavHostController;
import app.routing.NavigateLambda;
import app.settings2.RouteUrls;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;

/** Clears the pending terminal request and navigates to its route. */
public final class AnalyticsReportAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final State pendingState;

    public final ProjectActionsViewModel stateHolder;

    public final NavHostController analytics;

    public AnalyticsReportAction(
            ProjectActionsViewModel         stateHolder,
            NavHostController               analytics,
            MutableState                    pendingState,
            Continuation                    continuation
    ) {
        super(2, continuation);
        this.stateHolder = stateHolder;
        this.analytics = analytics;
        this.pendingState = pendingState;
    }

    @Override
    public Continuation create(
            Object       value,
            Continuation continuation
    ) {
        return new AnalyticsReportAction(
                stateHolder,
                analytics,
                (MutableState) pendingState,
                continuation
        );
    }

    @Override
    public Object invoke(
            Object value,
            Object continuation
    ) {
        return ((AnalyticsReportAction) create(value, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object coroutineSuspended) {

        ResultKt.throwOnFailure(coroutineSuspended);
        var request = ((ProjectActionsUiState) pendingState.getValue()).terminalRequest;
        if (request == null) {
            return Unit.INSTANCE;
        }

        // Consume the staged request once before navigating.
        MutableStateFlow uiStateFlow = stateHolder.uiStateFlow;
        Object state;
        // The read, copy and compareAndSet loop retries until no other writer changed the flow
        // between getValue and compareAndSet, so a concurrent update is never overwritten with a
        // stale copy.
        while (!uiStateFlow.compareAndSet(
                state = uiStateFlow.getValue(),
                ProjectActionsUiState.copy(
                    (ProjectActionsUiState) state,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    63
                )
        )) {}
        // The route is built from the request read at the start, not from the rewritten flow
        // state.
        var route = RouteUrls.terminalRoute(request.directory, request.command);
        var action = new NavigateLambda(25);
        // Navigation starts only after the flow update above has succeeded.
        analytics.navigate(route, action);
        return Unit.INSTANCE;
    }

}
