/*
 * Coroutine body that resets the search UI when the captured active flag is false. It clears the
 * query and input text, turns search off, empties the selected set, clears the expanded flag and
 * drops any error. After that it calls the focus owner and, if one was given, dismisses the
 * callback. When active is true it does nothing, and in either case nothing suspends.
 */
package app.chat2;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusManager;
import app.bridge.DismissAction;
import app.bridge.DismissCallback;
import app.focus.FocusOwner2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** When search is not active, resets its state, clears focus and dismisses the keyboard-side callback. */
public final class SearchResetAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final boolean active;

    public final FocusOwner2 focusManager;

    public final DismissCallback dismissCallback;

    public final MutableState searchText;

    public final MutableState searchActive;

    public final MutableState inputText;

    public final MutableState selectedTab;

    public final MutableState expanded;

    public final MutableState errorState;

    public SearchResetAction(
            boolean      active,
            FocusOwner2 focusManager,
            DismissCallback  dismissCallback,
            MutableState searchText,
            MutableState searchActive,
            MutableState inputText,
            MutableState selectedTab,
            MutableState expanded,
            MutableState errorState,
            Continuation continuation
    ) {
        super(2, continuation);
        this.active = active;
        this.focusManager = focusManager;
        this.dismissCallback = dismissCallback;
        this.searchText = searchText;
        this.searchActive = searchActive;
        this.inputText = inputText;
        this.selectedTab = selectedTab;
        this.expanded = expanded;
        this.errorState = errorState;
    }

    @Override
    public Continuation create(
            Object       value,
            Continuation continuation
    ) {
        return new SearchResetAction(
                active,
                focusManager,
                dismissCallback,
                searchText,
                searchActive,
                inputText,
                selectedTab,
                expanded,
                errorState,
                continuation
        );
    }

    @Override
    public Object invoke(
            Object field,
            Object switchMapInto
    ) {
        return ( (SearchResetAction) create(field, (Continuation) switchMapInto) )
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object param) {

        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(param);
        // active is captured at construction and create copies it, so a run always uses the value
        // its instance was built with.
        if (!active) {
            // All states are reset before focus and the callback are touched.
            searchText.setValue("");
            searchActive.setValue(false);
            inputText.setValue("");
            // selectedTab is given an empty Set rather than an index, so code reading it must
            // expect a Set.
            selectedTab.setValue(EmptySet.INSTANCE);
            expanded.setValue(Boolean.FALSE);
            errorState.setValue(null);
            ( (FocusManager) focusManager ).clearFocus(false);
            DismissCallback dismissAction = dismissCallback;
            // The focus owner must be a FocusManager for the cast above to
            // succeed. A null dismissCallback is skipped; a non-null one must be a DismissAction,
            // or the cast throws ClassCastException.
            if (dismissAction != null) {
                ((DismissAction) dismissAction).dismiss();
            }
        }
        return Unit.INSTANCE;
    }

}
