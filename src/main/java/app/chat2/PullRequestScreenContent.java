/*
 * Captures about seventy values (models, states, callbacks, launchers, scopes, a list and a file)
 * once at construction and, when invoked with an Composer and an int, passes nearly all of them
 * unchanged into a ScheduleContent instance. That instance is wrapped by rememberComposableLambda and handed to
 * Surface. The only values read here directly are enabled and scrollState, which decide whether a
 * SuspendPointerInputElement joins the modifier. The colour comes from composer.k. Every field is
 * final and set once, so each invoke forwards exactly what the caller supplied.
 */
package app.chat2;

import androidx.compose.runtime.internal.ComposableLambdaKt;
import app.compose.MangledComposablesKt;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import androidx.activity.compose.ManagedActivityResultLauncher;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.DrawerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;
import androidx.navigation.NavHostController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import android.content.Context;

import androidx.compose.ui.input.pointer.SuspendPointerInputElement;

import com.dalvaro.andcode.AndCodeApplication;

import app.inbox.InboxViewModel;
import app.chat.ChatViewModel;
import app.settings.ProviderAuthViewModel;
import app.settings.ProviderAuthViewModel2;
import app.dispatch2.ProjectActionsViewModel;
import scheduling.ScheduleRepository;
import app.workspace.ConnectionViewModel;

import java.io.File;
import java.util.List;

public final class PullRequestScreenContent implements Function2 {
    /**
     * When false, invoke keeps the default pointerModifier, so no gesture element is built and
     * scrollState.isOpen() is not called here.
     */
    public final boolean enabled;
    /**
     * Read through isOpen() to key the gesture element, and also forwarded to ScheduleContent.
     */
    public final DrawerState scrollState;
    public final NavHostController navController;
    public final String firstText;
    public final AndCodeApplication application;
    /**
     * Declared as State but only ever assigned from an MutableState parameter, so the (MutableState) cast in
     * invoke always succeeds for objects built here; the same holds for secondState through
     * seventeenthState.
     */
    public final State firstState;
    public final ConnectionViewModel sessionModel;
    public final Function0 firstCallback;
    public final State secondState;
    public final State thirdState;
    public final State fourthState;
    public final State fifthState;
    public final ProviderAuthViewModel dataModel;
    public final Context context;
    public final State sixthState;
    public final ProviderAuthViewModel2 dataRepository;
    public final State seventhState;
    public final ChatViewModel coreModel;
    public final State eighthState;
    public final String secondText;
    public final String thirdText;
    public final State ninthState;
    public final State tenthState;
    public final State eleventhState;
    public final State twelfthState;
    public final ProjectActionsViewModel service;
    public final Function1 handler;
    public final ManagedActivityResultLauncher firstLauncher;
    public final Function0 secondCallback;
    public final SoftwareKeyboardController controller;
    public final CoroutineScope firstScope;
    public final List items;
    public final State thirteenthState;
    public final File file;
    public final CoroutineScope secondScope;
    public final ManagedActivityResultLauncher secondLauncher;
    public final Function0 thirdCallback;
    public final boolean contentFlag;
    public final ManagedActivityResultLauncher thirdLauncher;
    public final State fourteenthState;
    public final InboxViewModel browserModel;
    public final PendingRequests contentModel;
    public final State fifteenthState;
    public final State sixteenthState;
    public final ScheduleRepository runtimeModel;
    public final State seventeenthState;
    public final ManagedActivityResultLauncher fourthLauncher;
    public final String fourthText;
    /**
     * From here on the states keep their constructor type and are forwarded without casts.
     */
    public final MutableState eighteenthState;
    public final MutableState nineteenthState;
    public final MutableState twentiethState;
    public final MutableState twentyFirstState;
    public final MutableState twentySecondState;
    public final MutableState twentyThirdState;
    public final MutableState twentyFourthState;
    public final MutableIntState otherState;
    public final MutableState twentyFifthState;
    public final MutableState twentySixthState;
    public final MutableState twentySeventhState;
    public final MutableState twentyEighthState;
    public final MutableState twentyNinthState;
    public final MutableState thirtiethState;
    public final MutableState thirtyFirstState;

    /**
     * Each parameter is stored as given, with no null checks or copies; items and file are kept by
     * reference, so changes the caller makes to them later are visible when invoke runs.
     */
    public PullRequestScreenContent(boolean enabled, DrawerState scrollState, NavHostController navController, String firstText,
            AndCodeApplication application, MutableState firstState, ConnectionViewModel sessionModel, Function0 firstCallback,
            MutableState secondState, MutableState thirdState, MutableState fourthState, MutableState fifthState, ProviderAuthViewModel dataModel,
            Context context, MutableState sixthState, ProviderAuthViewModel2 dataRepository, MutableState seventhState,
            ChatViewModel coreModel, MutableState eighthState, String secondText, String thirdText, MutableState ninthState,
            MutableState tenthState, MutableState eleventhState, MutableState twelfthState, ProjectActionsViewModel service, Function1 handler,
            ManagedActivityResultLauncher firstLauncher, Function0 secondCallback, SoftwareKeyboardController controller, CoroutineScope firstScope, List items,
            MutableState thirteenthState, File file, CoroutineScope secondScope, ManagedActivityResultLauncher secondLauncher, Function0 thirdCallback,
            boolean contentFlag, ManagedActivityResultLauncher thirdLauncher, MutableState fourteenthState, InboxViewModel browserModel,
            PendingRequests contentModel, MutableState fifteenthState, MutableState sixteenthState, ScheduleRepository runtimeModel,
            MutableState seventeenthState, ManagedActivityResultLauncher fourthLauncher, String fourthText, MutableState eighteenthState,
            MutableState nineteenthState, MutableState twentiethState, MutableState twentyFirstState, MutableState twentySecondState,
            MutableState twentyThirdState, MutableState twentyFourthState, MutableIntState otherState, MutableState twentyFifthState,
            MutableState twentySixthState, MutableState twentySeventhState, MutableState twentyEighthState, MutableState twentyNinthState,
            MutableState thirtiethState, MutableState thirtyFirstState) {
        this.enabled = enabled;
        this.scrollState = scrollState;
        this.navController = navController;
        this.firstText = firstText;
        this.application = application;
        this.firstState = firstState;
        this.sessionModel = sessionModel;
        this.firstCallback = firstCallback;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.fifthState = fifthState;
        this.dataModel = dataModel;
        this.context = context;
        this.sixthState = sixthState;
        this.dataRepository = dataRepository;
        this.seventhState = seventhState;
        this.coreModel = coreModel;
        this.eighthState = eighthState;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.ninthState = ninthState;
        this.tenthState = tenthState;
        this.eleventhState = eleventhState;
        this.twelfthState = twelfthState;
        this.service = service;
        this.handler = handler;
        this.firstLauncher = firstLauncher;
        this.secondCallback = secondCallback;
        this.controller = controller;
        this.firstScope = firstScope;
        this.items = items;
        this.thirteenthState = thirteenthState;
        this.file = file;
        this.secondScope = secondScope;
        this.secondLauncher = secondLauncher;
        this.thirdCallback = thirdCallback;
        this.contentFlag = contentFlag;
        this.thirdLauncher = thirdLauncher;
        this.fourteenthState = fourteenthState;
        this.browserModel = browserModel;
        this.contentModel = contentModel;
        this.fifteenthState = fifteenthState;
        this.sixteenthState = sixteenthState;
        this.runtimeModel = runtimeModel;
        this.seventeenthState = seventeenthState;
        this.fourthLauncher = fourthLauncher;
        this.fourthText = fourthText;
        this.eighteenthState = eighteenthState;
        this.nineteenthState = nineteenthState;
        this.twentiethState = twentiethState;
        this.twentyFirstState = twentyFirstState;
        this.twentySecondState = twentySecondState;
        this.twentyThirdState = twentyThirdState;
        this.twentyFourthState = twentyFourthState;
        this.otherState = otherState;
        this.twentyFifthState = twentyFifthState;
        this.twentySixthState = twentySixthState;
        this.twentySeventhState = twentySeventhState;
        this.twentyEighthState = twentyEighthState;
        this.twentyNinthState = twentyNinthState;
        this.thirtiethState = thirtiethState;
        this.thirtyFirstState = thirtyFirstState;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // The first argument must be an Composer and the second a Number, or a cast throws before
        // anything is built.
        Composer composer = (Composer) o;
        // The skip path is taken only when the low two bits equal 2 and composer.getSkipping() returns true.
        // For example, 6 & 3 = 2 skips if E() agrees, while 7 & 3 = 3 always builds. E() is not
        // called at all when the bits differ.
        if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // These defaults stay in place when enabled is false; pointerModifier is still chained
            // below, so the call shape is the same either way.
            Modifier pointerModifier = Modifier.Companion;
            Modifier fillModifier = SizeKt.fillMaxSize(Modifier.Companion, 1.0f);
            // Gesture handling keyed on the state's current value, only when enabled
            if (enabled) {
                // Sampled once per invoke; a later change only reaches the gesture element when
                // invoke runs again.
                boolean stateValue = this.scrollState.isOpen();
                float size = ScreenMetrics.gestureSize;
                // Size and boolean are both keys of the pointer input element, so a new value of
                // either gives an element with different keys, which makes Compose restart the
                // handler.
                Dp sizeKey = MangledComposablesKt.boxDp(size);
                Boolean stateKey = stateValue;
                // The handler gets the same size and boolean used as keys, keeping the running
                // gesture code in step with them.
                PointerInputHandler inputHandler = new PointerInputHandler(size, stateValue, null);
                pointerModifier = new SuspendPointerInputElement(sizeKey, stateKey, null, inputHandler);
            }
            // fillModifier comes first and pointerModifier is appended through j; the result is
            // the only modifier given to Surface.
            Modifier modifier = fillModifier.then(pointerModifier);
            // The object returned by composer.consume for ColorSchemeKt.getLocalColorScheme() must be a ColorScheme; its n field
            // supplies the colour.
            long color = MangledComposablesKt.background((ColorScheme) composer.consume(ColorSchemeKt.getLocalColorScheme()));
            // Everything except enabled is forwarded by position to ScheduleContent. scrollState
            // moves to sit between firstScope and items, and the State fields are cast back to
            // MutableState. Many arguments share a type, so a misordered change here would still compile;
            // this call must be kept in step with the ScheduleContent parameters.
            MangledComposablesKt.Surface(modifier, null, color, 0L, 0.0F, 0.0F, null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-1422228311, true,
                    new ScheduleContent(navController, firstText, application, (MutableState) firstState, sessionModel,
                    firstCallback, (MutableState) secondState, (MutableState) thirdState, (MutableState) fourthState, (MutableState) fifthState,
                    dataModel, context, (MutableState) sixthState, dataRepository, (MutableState) seventhState, coreModel,
                    (MutableState) eighthState, secondText, thirdText, (MutableState) ninthState, (MutableState) tenthState,
                    (MutableState) eleventhState, (MutableState) twelfthState, service, handler, firstLauncher, secondCallback,
                    controller, firstScope, scrollState, items, (MutableState) thirteenthState, file, secondScope,
                    secondLauncher, thirdCallback, contentFlag, thirdLauncher, (MutableState) fourteenthState,
                    browserModel, contentModel, (MutableState) fifteenthState, (MutableState) sixteenthState, runtimeModel,
                    (MutableState) seventeenthState, fourthLauncher, fourthText, eighteenthState, nineteenthState,
                    twentiethState, twentyFirstState, twentySecondState, twentyThirdState, twentyFourthState,
                    otherState, twentyFifthState, twentySixthState, twentySeventhState, twentyEighthState,
                    twentyNinthState, thirtiethState, thirtyFirstState), composer, 6),
                    composer, 12582912, 122);
        }
        // Both branches return the same Unit.INSTANCE, so the result never reveals which path ran.
        return Unit.INSTANCE;
    }
}
