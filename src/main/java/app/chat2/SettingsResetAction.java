/*
 * Coroutine body that copies the current text-to-speech flag from the app settings state into the
 * chat view model's ui state flow. It reads the setting once, then repeatedly takes the current
 * ChatUiState, builds a copy carrying that flag, and tries to install it with compareAndSet. If
 * another writer changed the flow in between, the copy is rebuilt from the newer value, so a
 * concurrent update is never replaced by stale fields.
 */
package app.chat2;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import app.chat.ChatUiState;
import app.chat.ChatViewModel;
import app.chat.ui.AppSettingsState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;

/** Copies the TTS setting into the chat UI state. */
public final class SettingsResetAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ChatViewModel repository;

    public final State settingsState;

    public SettingsResetAction(
            Continuation    continuation,
            MutableState settingsState,
            ChatViewModel repository
    ) {
        super(2, continuation);
        this.repository = repository;
        this.settingsState = settingsState;
    }

    @Override
    public Continuation create(
            Object       value,
            Continuation continuation
    ) {
        return new SettingsResetAction(
                continuation,
                (MutableState) settingsState,
                repository
        );
    }

    @Override
    public Object invoke(
            Object value,
            Object continuation
    ) {
        return ((SettingsResetAction) create(value, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object coroutineSuspended) {

        ResultKt.throwOnFailure(coroutineSuspended);
        // The setting is read outside the loop, so every retry writes the same value even if
        // settings change meanwhile.
        var ttsEnabled = ((AppSettingsState) settingsState.getValue()).ttsEnabled();
        MutableStateFlow uiState = repository.uiState;
        Object chatState;
        Object updated;
        // compareAndSet compares against the exact object read in this pass. A write by another
        // coroutine between getValue and compareAndSet makes it fail, and the loop starts over
        // from the newer state.
        do {
            chatState = uiState.getValue();
            // Only ttsEnabled comes from this coroutine. The other arguments are fixed literals,
            // and the two trailing integers are passed to ChatUiState.copy exactly as written.
            updated = ChatUiState.copy(
                        (ChatUiState) chatState,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        null,
                        ttsEnabled,
                        0L,
                        null,
                        null,
                        false,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        -131073,
                        16383
                );
        } while (!uiState.compareAndSet(chatState, updated));
        return Unit.INSTANCE;
    }

}
