/*
 * Renders the inbox destination. Each call reads the current ChatUiState from uiState, builds or
 * reuses ten callbacks bound to the fields, and passes them with the state to
 * InboxScreenKt.InboxScreen. The constructor captures all inputs once. invoke runs every block in
 * the same fixed order. Each block reads a value with composer.P() and stores a replacement with
 * composer.k0 only when its inputs report a change or the value read is the S.m_2.a marker.
 */
package app.chat2;

import android.content.Context;

import app.actions.ContextAction;
import app.callbacks.ViewModelCallback;
import app.chat.ChatUiState;
import app.inbox.ChatViewModel;
import app.inbox.InboxScreenKt;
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
     * Declared as S.V0_2 but always assigned from an S.Z_2 constructor argument. That is what lets
     * the cast in the open-chat block succeed.
     */
    public final S.V0_2 chatState;
    public final AndCodeApplication application;
    public final F1.I_2 navigator;
    public final ChatViewModel viewModel;
    /**
     * Read through getValue on every invoke and cast to ChatUiState, so it must hold that type or
     * the cast throws.
     */
    public final S.V0_2 uiState;
    /**
     * Used only when building the open-chat action.
     */
    public final S.Z_2 selectedChat;

    public InboxScreenContent(Context context, S.Z_2 chatState, AndCodeApplication application, F1.I_2 navigator, ChatViewModel viewModel, S.Z_2 uiState, S.Z_2 selectedChat) {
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
        // composerObject must be an S.r_2, otherwise the cast throws ClassCastException before any
        // callback is built.
        S.r_2 composer = (S.r_2) composerObject;
        H.v_2 themeConfig = MainScreenKt.themeConfig;
        ChatUiState state = (ChatUiState) uiState.getValue();

        // Each callback is remembered and only recreated when its inputs change.
        composer.a0(-2029987473);
        Context context = this.context;
        boolean contextChanged = composer.h(context);
        Object contextRemembered = composer.P();
        S.T_2 empty = S.m_2.a;
        // A new ContextAction is built when composer.h reports the context changed, or when the
        // value read equals S.m_2.a. Otherwise the earlier object is reused unchanged.
        if (contextChanged || contextRemembered == empty) {
            contextRemembered = new ContextAction(context, 7);
            composer.k0(contextRemembered);
        }
        Function1 onContextAction = (Function1) contextRemembered;
        // Every composer.a0 call is followed by composer.q(false) before the next block starts,
        // whichever branch ran.
        composer.q(false);

        composer.a0(-2029984970);
        S.V0_2 chatState = this.chatState;
        boolean chatStateChanged = composer.f(chatState);
        AndCodeApplication application = this.application;
        // The checks use non-short-circuit |, so composer.f and each composer.h call run on every
        // pass, even after an earlier check reports a change. The sequence of calls stays
        // identical each time.
        boolean applicationChanged = chatStateChanged | composer.h(application);
        F1.I_2 navigator = this.navigator;
        boolean navigatorChanged = applicationChanged | composer.h(navigator);
        Object openChatRemembered = composer.P();
        // Example: if only navigator differs from the last pass, navigatorChanged is true and a
        // new OpenChatAction is stored. The view-model blocks below still read back their earlier
        // objects.
        if (navigatorChanged || openChatRemembered == empty) {
            S.Z_2 selectedChat = this.selectedChat;
            // The cast holds because the constructor accepts only S.Z_2 for chatState.
            S.Z_2 mutableChatState = (S.Z_2) chatState;
            composer.k0(openChatRemembered = new OpenChatAction(application, navigator, mutableChatState, selectedChat, 1));
        }
        Function1 onOpenChat = (Function1) openChatRemembered;
        composer.q(false);

        composer.a0(-2029981071);
        ChatViewModel viewModel = this.viewModel;
        boolean viewModelChanged = composer.h(viewModel);
        Object callbackRemembered = composer.P();
        if (viewModelChanged || callbackRemembered == empty) {
            callbackRemembered = new ViewModelCallback(8, viewModel);
            composer.k0(callbackRemembered);
        }
        Function3 onViewModelCallback = (Function3) callbackRemembered;
        composer.q(false);

        composer.a0(-2029974591);
        ChatViewModel stopViewModel = this.viewModel;
        boolean stopChanged = composer.h(stopViewModel);
        Object stopRemembered = composer.P();
        if (stopChanged || stopRemembered == empty) {
            // The leading count 1 matches the single InboxChat parameter in the signature string.
            // The reply block uses 2 and the no-argument methods use 0.
            stopRemembered = new BoundFunctionReference1(1, stopViewModel, ChatViewModel.class, "stop", "stop(Lcom/dalvaro/andcode/feature/inbox/InboxChat;)V", 0,
                    10);
            composer.k0(stopRemembered);
        }
        // The stored object is cast to KFunction and then to Function1, so it must implement both
        // or a ClassCastException is thrown.
        KFunction stopFunction = (KFunction) stopRemembered;
        composer.q(false);
        Function1 onStop = (Function1) stopFunction;

        composer.a0(-2029972542);
        ChatViewModel replyViewModel = this.viewModel;
        boolean replyChanged = composer.h(replyViewModel);
        Object replyRemembered = composer.P();
        if (replyChanged || replyRemembered == empty) {
            replyRemembered = new BoundFunctionReference2(2, replyViewModel, ChatViewModel.class, "reply",
                    "reply(Lcom/dalvaro/andcode/feature/inbox/InboxChat;Ljava/lang/String;)V", 0, 11);
            composer.k0(replyRemembered);
        }
        KFunction replyFunction = (KFunction) replyRemembered;
        composer.q(false);
        Function2 onReply = (Function2) replyFunction;

        composer.a0(-2029970363);
        ChatViewModel markReadViewModel = this.viewModel;
        boolean markReadChanged = composer.h(markReadViewModel);
        Object markReadRemembered = composer.P();
        if (markReadChanged || markReadRemembered == empty) {
            markReadRemembered = new BoundFunctionReference1(1, markReadViewModel, ChatViewModel.class, "markRead",
                    "markRead(Lcom/dalvaro/andcode/feature/inbox/InboxChat;)V", 0, 11);
            composer.k0(markReadRemembered);
        }
        KFunction markReadFunction = (KFunction) markReadRemembered;
        composer.q(false);
        Function1 onMarkRead = (Function1) markReadFunction;

        composer.a0(-2029967992);
        ChatViewModel markAllReadViewModel = this.viewModel;
        boolean markAllReadChanged = composer.h(markAllReadViewModel);
        Object markAllReadRemembered = composer.P();
        if (markAllReadChanged || markAllReadRemembered == empty) {
            markAllReadRemembered = new BoundFunctionReference0(0, markAllReadViewModel, ChatViewModel.class, "markAllRead", "markAllRead()V", 0, 6);
            composer.k0(markAllReadRemembered);
        }
        KFunction markAllReadFunction = (KFunction) markAllReadRemembered;
        composer.q(false);
        Function0 onMarkAllRead = (Function0) markAllReadFunction;

        composer.a0(-2029965429);
        ChatViewModel consumeFailureViewModel = this.viewModel;
        boolean consumeFailureChanged = composer.h(consumeFailureViewModel);
        Object consumeFailureRemembered = composer.P();
        if (consumeFailureChanged || consumeFailureRemembered == empty) {
            consumeFailureRemembered = new BoundFunctionReference0(0, consumeFailureViewModel, ChatViewModel.class, "consumeFailure", "consumeFailure()V", 0, 7);
            composer.k0(consumeFailureRemembered);
        }
        KFunction consumeFailureFunction = (KFunction) consumeFailureRemembered;
        composer.q(false);
        Function0 onConsumeFailure = (Function0) consumeFailureFunction;

        composer.a0(-2029962581);
        // Uses the local viewModel taken from the field in the view-model callback block. It is
        // the same reference that the bound-method blocks check.
        boolean actionViewModelChanged = composer.h(viewModel);
        Object actionRemembered = composer.P();
        if (actionViewModelChanged || actionRemembered == empty) {
            actionRemembered = new InboxViewModelAction(0, viewModel);
            composer.k0(actionRemembered);
        }
        Function1 onViewModelAction = (Function1) actionRemembered;
        composer.q(false);

        composer.a0(-2029959251);
        boolean backNavigatorChanged = composer.h(navigator);
        Object backRemembered = composer.P();
        if (backNavigatorChanged || backRemembered == empty) {
            // Depends only on navigator, so a different view model never rebuilds the back action.
            backRemembered = new NavigationAction(navigator, 3);
            composer.k0(backRemembered);
        }
        Function0 onBack = (Function0) backRemembered;
        composer.q(false);

        // Arguments are positional. Several callbacks share the types Function0 or Function1, so
        // swapping two of them would still compile but wire the wrong action.
        InboxScreenKt.InboxScreen(state, onContextAction, onOpenChat, onViewModelCallback, onStop, onReply, onMarkRead, onMarkAllRead, onConsumeFailure, onViewModelAction, onBack, composer, 0, 0);
        return Unit.INSTANCE;
    }
}
