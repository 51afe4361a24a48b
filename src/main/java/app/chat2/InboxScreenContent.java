/*
 * Renders the inbox destination. Each call reads the current ChatUiState from uiState, builds or
 * reuses ten callbacks bound to the fields, and passes them with the state to
 * InboxScreenKt.InboxScreen. The constructor captures all inputs once. invoke runs every block in
 * the same fixed order. Each block reads a value with composer.rememberedValue() and stores a replacement with
 * composer.updateRememberedValue only when its inputs report a change or the value read is the Composer.Companion.getEmpty() marker.
 */
package app.chat2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.navigation.NavHostController;
import android.content.Context;

import app.actions.ContextAction;
import app.callbacks.ViewModelCallback;
import app.inbox.InboxUiState;
import app.inbox.InboxScreenKt;
import app.inbox.InboxViewModel;
import app.refs.BoundFunctionReference2;
import com.dalvaro.andcode.AndCodeApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.reflect.KFunction;

/**
 * Content of the inbox navigation destination: remembers the screen callbacks
 * and renders the inbox screen with the current UI state.
 */
public final class InboxScreenContent implements Function4 {
    public final Context context;
    /**
     * Declared as State but always assigned from an MutableState constructor argument. That is what lets
     * the cast in the open-chat block succeed.
     */
    public final State chatState;
    public final AndCodeApplication application;
    public final NavHostController navigator;
    public final InboxViewModel viewModel;
    /**
     * Read through getValue on every invoke and cast to ChatUiState, so it must hold that type or
     * the cast throws.
     */
    public final State uiState;
    /**
     * Used only when building the open-chat action.
     */
    public final MutableState selectedChat;

    public InboxScreenContent(Context context, MutableState chatState, AndCodeApplication application, NavHostController navigator, InboxViewModel viewModel, MutableState uiState, MutableState selectedChat) {
        this.context = context;
        this.chatState = chatState;
        this.application = application;
        this.navigator = navigator;
        this.viewModel = viewModel;
        this.uiState = uiState;
        this.selectedChat = selectedChat;
    }

    @Override
    public Object invoke(Object scope, Object backStackEntry, Object composerObject, Object changed) {
        // composerObject must be an Composer, otherwise the cast throws ClassCastException before any
        // callback is built.
        Composer composer = (Composer) composerObject;
        Object themeConfig = MainScreenKt.themeConfig;
        InboxUiState state = (InboxUiState) uiState.getValue();

        // Each callback is remembered and only recreated when its inputs change.
        composer.startReplaceGroup(-2029987473);
        Context context = this.context;
        boolean contextChanged = composer.changedInstance(context);
        Object contextRemembered = composer.rememberedValue();
        Object empty = Composer.Companion.getEmpty();
        // A new ContextAction is built when composer.h reports the context changed, or when the
        // value read equals Composer.Companion.getEmpty(). Otherwise the earlier object is reused unchanged.
        if (contextChanged || contextRemembered == empty) {
            contextRemembered = new ContextAction(context, 7);
            composer.updateRememberedValue(contextRemembered);
        }
        Function1 onContextAction = (Function1) contextRemembered;
        // Every composer.a0 call is followed by composer.endReplaceGroup() before the next block starts,
        // whichever branch ran.
        composer.endReplaceGroup();

        composer.startReplaceGroup(-2029984970);
        State chatState = this.chatState;
        boolean chatStateChanged = composer.changed(chatState);
        AndCodeApplication application = this.application;
        // The checks use non-short-circuit |, so composer.changed and each composer.h call run on every
        // pass, even after an earlier check reports a change. The sequence of calls stays
        // identical each time.
        boolean applicationChanged = chatStateChanged | composer.changedInstance(application);
        NavHostController navigator = this.navigator;
        boolean navigatorChanged = applicationChanged | composer.changedInstance(navigator);
        Object openChatRemembered = composer.rememberedValue();
        // Example: if only navigator differs from the last pass, navigatorChanged is true and a
        // new OpenChatAction is stored. The view-model blocks below still read back their earlier
        // objects.
        if (navigatorChanged || openChatRemembered == empty) {
            MutableState selectedChat = this.selectedChat;
            // The cast holds because the constructor accepts only MutableState for chatState.
            MutableState mutableChatState = (MutableState) chatState;
            composer.updateRememberedValue(openChatRemembered = new OpenChatAction(application, navigator, mutableChatState, selectedChat, 1));
        }
        Function1 onOpenChat = (Function1) openChatRemembered;
        composer.endReplaceGroup();

        composer.startReplaceGroup(-2029981071);
        InboxViewModel viewModel = this.viewModel;
        boolean viewModelChanged = composer.changedInstance(viewModel);
        Object callbackRemembered = composer.rememberedValue();
        if (viewModelChanged || callbackRemembered == empty) {
            callbackRemembered = new ViewModelCallback(8, viewModel);
            composer.updateRememberedValue(callbackRemembered);
        }
        Function3 onViewModelCallback = (Function3) callbackRemembered;
        composer.endReplaceGroup();

        composer.startReplaceGroup(-2029974591);
        InboxViewModel stopViewModel = this.viewModel;
        boolean stopChanged = composer.changedInstance(stopViewModel);
        Object stopRemembered = composer.rememberedValue();
        if (stopChanged || stopRemembered == empty) {
            // The leading count 1 matches the single InboxChat parameter in the signature string.
            // The reply block uses 2 and the no-argument methods use 0.
            stopRemembered = new BoundFunctionReference1(1, stopViewModel, InboxViewModel.class, "stop", "stop(Lcom/dalvaro/andcode/feature/inbox/InboxChat;)V", 0,
                    10);
            composer.updateRememberedValue(stopRemembered);
        }
        // The stored object is cast to KFunction and then to Function1, so it must implement both
        // or a ClassCastException is thrown.
        KFunction stopFunction = (KFunction) stopRemembered;
        composer.endReplaceGroup();
        Function1 onStop = (Function1) stopFunction;

        composer.startReplaceGroup(-2029972542);
        InboxViewModel replyViewModel = this.viewModel;
        boolean replyChanged = composer.changedInstance(replyViewModel);
        Object replyRemembered = composer.rememberedValue();
        if (replyChanged || replyRemembered == empty) {
            replyRemembered = new BoundFunctionReference2(2, replyViewModel, InboxViewModel.class, "reply",
                    "reply(Lcom/dalvaro/andcode/feature/inbox/InboxChat;Ljava/lang/String;)V", 0, 11);
            composer.updateRememberedValue(replyRemembered);
        }
        KFunction replyFunction = (KFunction) replyRemembered;
        composer.endReplaceGroup();
        Function2 onReply = (Function2) replyFunction;

        composer.startReplaceGroup(-2029970363);
        InboxViewModel markReadViewModel = this.viewModel;
        boolean markReadChanged = composer.changedInstance(markReadViewModel);
        Object markReadRemembered = composer.rememberedValue();
        if (markReadChanged || markReadRemembered == empty) {
            markReadRemembered = new BoundFunctionReference1(1, markReadViewModel, InboxViewModel.class, "markRead",
                    "markRead(Lcom/dalvaro/andcode/feature/inbox/InboxChat;)V", 0, 11);
            composer.updateRememberedValue(markReadRemembered);
        }
        KFunction markReadFunction = (KFunction) markReadRemembered;
        composer.endReplaceGroup();
        Function1 onMarkRead = (Function1) markReadFunction;

        composer.startReplaceGroup(-2029967992);
        InboxViewModel markAllReadViewModel = this.viewModel;
        boolean markAllReadChanged = composer.changedInstance(markAllReadViewModel);
        Object markAllReadRemembered = composer.rememberedValue();
        if (markAllReadChanged || markAllReadRemembered == empty) {
            markAllReadRemembered = new BoundFunctionReference0(0, markAllReadViewModel, InboxViewModel.class, "markAllRead", "markAllRead()V", 0, 6);
            composer.updateRememberedValue(markAllReadRemembered);
        }
        KFunction markAllReadFunction = (KFunction) markAllReadRemembered;
        composer.endReplaceGroup();
        Function0 onMarkAllRead = (Function0) markAllReadFunction;

        composer.startReplaceGroup(-2029965429);
        InboxViewModel consumeFailureViewModel = this.viewModel;
        boolean consumeFailureChanged = composer.changedInstance(consumeFailureViewModel);
        Object consumeFailureRemembered = composer.rememberedValue();
        if (consumeFailureChanged || consumeFailureRemembered == empty) {
            consumeFailureRemembered = new BoundFunctionReference0(0, consumeFailureViewModel, InboxViewModel.class, "consumeFailure", "consumeFailure()V", 0, 7);
            composer.updateRememberedValue(consumeFailureRemembered);
        }
        KFunction consumeFailureFunction = (KFunction) consumeFailureRemembered;
        composer.endReplaceGroup();
        Function0 onConsumeFailure = (Function0) consumeFailureFunction;

        composer.startReplaceGroup(-2029962581);
        // Uses the local viewModel taken from the field in the view-model callback block. It is
        // the same reference that the bound-method blocks check.
        boolean actionViewModelChanged = composer.changedInstance(viewModel);
        Object actionRemembered = composer.rememberedValue();
        if (actionViewModelChanged || actionRemembered == empty) {
            actionRemembered = new InboxViewModelAction(0, viewModel);
            composer.updateRememberedValue(actionRemembered);
        }
        Function1 onViewModelAction = (Function1) actionRemembered;
        composer.endReplaceGroup();

        composer.startReplaceGroup(-2029959251);
        boolean backNavigatorChanged = composer.changedInstance(navigator);
        Object backRemembered = composer.rememberedValue();
        if (backNavigatorChanged || backRemembered == empty) {
            // Depends only on navigator, so a different view model never rebuilds the back action.
            backRemembered = new NavigationAction(navigator, 3);
            composer.updateRememberedValue(backRemembered);
        }
        Function0 onBack = (Function0) backRemembered;
        composer.endReplaceGroup();

        // Arguments are positional. Several callbacks share the types Function0 or Function1, so
        // swapping two of them would still compile but wire the wrong action.
        InboxScreenKt.InboxScreen(state, onContextAction, onOpenChat, onViewModelCallback, onStop, onReply, onMarkRead, onMarkAllRead, onConsumeFailure, onViewModelAction, onBack, composer, 0, 0);
        return Unit.INSTANCE;
    }
}
