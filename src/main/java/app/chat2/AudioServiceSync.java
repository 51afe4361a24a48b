/*
 * Coroutine body that keeps the audio service and the wake-word setting in line with the current
 * settings. It decides whether the service may keep running from three conditions, all of which
 * must hold. Otherwise it stops AudioService and, if voice is still on in settings, switches the
 * wake word off through the captured controller. When the service may run, it still switches the
 * wake word off if DocumentScreen.startWakeWordService (which (re)starts the listener) fails for the session's wake-word model language.
 * Both states are read fresh on each run.
 */
package app.chat2;

import android.content.Context;
import android.content.Intent;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import app.wakeword.WakeWordService;
import app.chat.ui.AppSettingsState;
import app.inbox.DocumentScreen;
import app.preview.CharPredicates;
import app.settings.ProviderAuthViewModel2;
import app.settings.SettingsUiState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Stops the audio service unless voice is enabled, the microphone permission is
 * granted and the mic flag is set; turns the wake word off where it can't run.
 */
public final class AudioServiceSync extends SuspendLambda implements Function2<Object, Object, Object> {

    public final boolean micEnabled;

    public final Context context;

    public final ProviderAuthViewModel2 audioController;

    public final State settingsState;

    public final State sessionState;

    public AudioServiceSync(
            boolean micEnabled,
            Context context,
            ProviderAuthViewModel2 audioController,
            MutableState settingsState,
            MutableState sessionState,
            Continuation continuation
    ) {
        super(2, continuation);
        this.micEnabled = micEnabled;
        this.context = context;
        this.audioController = audioController;
        this.settingsState = settingsState;
        this.sessionState = sessionState;
    }

    @Override
    public Continuation create(
            Object       value,
            Continuation continuation
    ) {
        return new AudioServiceSync(
                micEnabled,
                context,
                audioController,
                (MutableState) settingsState,
                (MutableState) sessionState,
                continuation
        );
    }

    @Override
    public Object invoke(
            Object value,
            Object continuation
    ) {
        return ((AudioServiceSync) create(value, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object coroutineSuspended) {

        ResultKt.throwOnFailure(coroutineSuspended);
        var appSettings = ((AppSettingsState) settingsState.getValue());
        // The && chain short-circuits in this order, so the permission check runs only when voice
        // is enabled. With voice on, the permission granted (0) and micEnabled false, the result
        // is still false.
        var serviceRunning = appSettings.getWakeWordEnabled()
                && CharPredicates.checkPermission(
                    context,
                    "android.permission.RECORD_AUDIO"
                ) == 0
                && micEnabled;

        if (serviceRunning) {
            // On this branch the service is left alone; only the wake word may be turned off.
            if (!DocumentScreen.startWakeWordService(
                    context,
                    ((SettingsUiState) sessionState.getValue()).getWakeWordModelLanguage()
            )) {
                audioController.setWakeWordEnabled(false);
            }
        } else {
            // The stop request is sent on every run where the conditions fail, whether or not the
            // service was started.
            context.stopService(new Intent(context, WakeWordService.class));
            // Settings are read again rather than reusing appSettings. When voice is disabled, the
            // wake-word flag is left as it is.
            if (((AppSettingsState) settingsState.getValue()).getWakeWordEnabled()) {
                audioController.setWakeWordEnabled(false);
            }
        }
        return Unit.INSTANCE;
    }

}
