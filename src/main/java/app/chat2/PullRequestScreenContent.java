/*
 * Captures about seventy values (models, states, callbacks, launchers, scopes, a list and a file)
 * once at construction and, when invoked with an S.r_2 and an int, passes nearly all of them
 * unchanged into a ScheduleContent instance. That instance is wrapped by a0.g_2.b and handed to
 * P.u5.a. The only values read here directly are enabled and scrollState, which decide whether a
 * SuspendPointerInputElement joins the modifier. The colour comes from composer.k. Every field is
 * final and set once, so each invoke forwards exactly what the caller supplied.
 */
package app.chat2;

import android.content.Context;

import androidx.compose.ui.input.pointer.SuspendPointerInputElement;

import com.dalvaro.andcode.AndCodeApplication;

import app.browser.BrowserModel;
import app.core.CoreModel;
import app.data.DataModel;
import app.data.DataRepository;
import app.runtime.RuntimeModel;
import app.session.SessionModel;

import java.io.File;
import java.util.List;

public final class PullRequestScreenContent implements O3.e_2 {
    /**
     * When false, invoke keeps the default pointerModifier, so no gesture element is built and
     * scrollState.c() is not called here.
     */
    public final boolean enabled;
    /**
     * Read through c() to key the gesture element, and also forwarded to ScheduleContent.
     */
    public final P.Y1_2 scrollState;
    public final F1.I_2 navController;
    public final String firstText;
    public final AndCodeApplication application;
    /**
     * Declared as S.V0_2 but only ever assigned from an S.Z_2 parameter, so the (S.Z_2) cast in
     * invoke always succeeds for objects built here; the same holds for secondState through
     * seventeenthState.
     */
    public final S.V0_2 firstState;
    public final SessionModel sessionModel;
    public final O3.a_2 firstCallback;
    public final S.V0_2 secondState;
    public final S.V0_2 thirdState;
    public final S.V0_2 fourthState;
    public final S.V0_2 fifthState;
    public final DataModel dataModel;
    public final Context context;
    public final S.V0_2 sixthState;
    public final DataRepository dataRepository;
    public final S.V0_2 seventhState;
    public final CoreModel coreModel;
    public final S.V0_2 eighthState;
    public final String secondText;
    public final String thirdText;
    public final S.V0_2 ninthState;
    public final S.V0_2 tenthState;
    public final S.V0_2 eleventhState;
    public final S.V0_2 twelfthState;
    public final Z2.S_2 service;
    public final O3.c_2 handler;
    public final d.h_2 firstLauncher;
    public final O3.a_2 secondCallback;
    public final E0.h1 controller;
    public final Z3.B_2 firstScope;
    public final List items;
    public final S.V0_2 thirteenthState;
    public final File file;
    public final Z3.B_2 secondScope;
    public final d.h_2 secondLauncher;
    public final O3.a_2 thirdCallback;
    public final boolean contentFlag;
    public final d.h_2 thirdLauncher;
    public final S.V0_2 fourteenthState;
    public final BrowserModel browserModel;
    public final ContentModel contentModel;
    public final S.V0_2 fifteenthState;
    public final S.V0_2 sixteenthState;
    public final RuntimeModel runtimeModel;
    public final S.V0_2 seventeenthState;
    public final d.h_2 fourthLauncher;
    public final String fourthText;
    /**
     * From here on the states keep their constructor type and are forwarded without casts.
     */
    public final S.Z_2 eighteenthState;
    public final S.Z_2 nineteenthState;
    public final S.Z_2 twentiethState;
    public final S.Z_2 twentyFirstState;
    public final S.Z_2 twentySecondState;
    public final S.Z_2 twentyThirdState;
    public final S.Z_2 twentyFourthState;
    public final S.e0_2 otherState;
    public final S.Z_2 twentyFifthState;
    public final S.Z_2 twentySixthState;
    public final S.Z_2 twentySeventhState;
    public final S.Z_2 twentyEighthState;
    public final S.Z_2 twentyNinthState;
    public final S.Z_2 thirtiethState;
    public final S.Z_2 thirtyFirstState;

    /**
     * Each parameter is stored as given, with no null checks or copies; items and file are kept by
     * reference, so changes the caller makes to them later are visible when invoke runs.
     */
    public PullRequestScreenContent(boolean enabled, P.Y1_2 scrollState, F1.I_2 navController, String firstText,
            AndCodeApplication application, S.Z_2 firstState, SessionModel sessionModel, O3.a_2 firstCallback,
            S.Z_2 secondState, S.Z_2 thirdState, S.Z_2 fourthState, S.Z_2 fifthState, DataModel dataModel,
            Context context, S.Z_2 sixthState, DataRepository dataRepository, S.Z_2 seventhState,
            CoreModel coreModel, S.Z_2 eighthState, String secondText, String thirdText, S.Z_2 ninthState,
            S.Z_2 tenthState, S.Z_2 eleventhState, S.Z_2 twelfthState, Z2.S_2 service, O3.c_2 handler,
            d.h_2 firstLauncher, O3.a_2 secondCallback, E0.h1 controller, Z3.B_2 firstScope, List items,
            S.Z_2 thirteenthState, File file, Z3.B_2 secondScope, d.h_2 secondLauncher, O3.a_2 thirdCallback,
            boolean contentFlag, d.h_2 thirdLauncher, S.Z_2 fourteenthState, BrowserModel browserModel,
            ContentModel contentModel, S.Z_2 fifteenthState, S.Z_2 sixteenthState, RuntimeModel runtimeModel,
            S.Z_2 seventeenthState, d.h_2 fourthLauncher, String fourthText, S.Z_2 eighteenthState,
            S.Z_2 nineteenthState, S.Z_2 twentiethState, S.Z_2 twentyFirstState, S.Z_2 twentySecondState,
            S.Z_2 twentyThirdState, S.Z_2 twentyFourthState, S.e0_2 otherState, S.Z_2 twentyFifthState,
            S.Z_2 twentySixthState, S.Z_2 twentySeventhState, S.Z_2 twentyEighthState, S.Z_2 twentyNinthState,
            S.Z_2 thirtiethState, S.Z_2 thirtyFirstState) {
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
        // The first argument must be an S.r_2 and the second a Number, or a cast throws before
        // anything is built.
        S.r_2 composer = (S.r_2) o;
        // The skip path is taken only when the low two bits equal 2 and composer.E() returns true.
        // For example, 6 & 3 = 2 skips if E() agrees, while 7 & 3 = 3 always builds. E() is not
        // called at all when the bits differ.
        if ((((Number) o1).intValue() & 3) == 2 && composer.E()) {
            composer.U();
        } else {
            // These defaults stay in place when enabled is false; pointerModifier is still chained
            // below, so the call shape is the same either way.
            e0.q_2 pointerModifier = e0.n_2.b;
            e0.q_2 fillModifier = androidx.compose.foundation.layout.c_2.c;
            // Gesture handling keyed on the state's current value, only when enabled
            if (enabled) {
                // Sampled once per invoke; a later change only reaches the gesture element when
                // invoke runs again.
                boolean stateValue = this.scrollState.c();
                float size = ScreenMetrics.gestureSize;
                // Size and boolean are both keys of the pointer input element, so a new value of
                // either gives an element with different keys, which makes Compose restart the
                // handler.
                Y0.e_2 sizeKey = new Y0.e_2(size);
                Boolean stateKey = stateValue;
                // The handler gets the same size and boolean used as keys, keeping the running
                // gesture code in step with them.
                PointerInputHandler inputHandler = new PointerInputHandler(size, stateValue, null);
                x0.g_2 pass = x0.w_2.a;
                pointerModifier = new SuspendPointerInputElement(sizeKey, stateKey, inputHandler, 4);
            }
            // fillModifier comes first and pointerModifier is appended through j; the result is
            // the only modifier given to P.u5.a.
            e0.q_2 modifier = fillModifier.j(pointerModifier);
            // The object returned by composer.k for P.E0_2.a must be a P.C0_2; its n field
            // supplies the colour.
            long color = ((P.C0_2) composer.k(P.E0_2.a)).n;
            // Everything except enabled is forwarded by position to ScheduleContent. scrollState
            // moves to sit between firstScope and items, and the S.V0_2 fields are cast back to
            // S.Z_2. Many arguments share a type, so a misordered change here would still compile;
            // this call must be kept in step with the ScheduleContent parameters.
            P.u5.a(modifier, null, color, 0L, 0.0F, 0.0F, null,
                    a0.g_2.b(-1422228311,
                    new ScheduleContent(navController, firstText, application, (S.Z_2) firstState, sessionModel,
                    firstCallback, (S.Z_2) secondState, (S.Z_2) thirdState, (S.Z_2) fourthState, (S.Z_2) fifthState,
                    dataModel, context, (S.Z_2) sixthState, dataRepository, (S.Z_2) seventhState, coreModel,
                    (S.Z_2) eighthState, secondText, thirdText, (S.Z_2) ninthState, (S.Z_2) tenthState,
                    (S.Z_2) eleventhState, (S.Z_2) twelfthState, service, handler, firstLauncher, secondCallback,
                    controller, firstScope, scrollState, items, (S.Z_2) thirteenthState, file, secondScope,
                    secondLauncher, thirdCallback, contentFlag, thirdLauncher, (S.Z_2) fourteenthState,
                    browserModel, contentModel, (S.Z_2) fifteenthState, (S.Z_2) sixteenthState, runtimeModel,
                    (S.Z_2) seventeenthState, fourthLauncher, fourthText, eighteenthState, nineteenthState,
                    twentiethState, twentyFirstState, twentySecondState, twentyThirdState, twentyFourthState,
                    otherState, twentyFifthState, twentySixthState, twentySeventhState, twentyEighthState,
                    twentyNinthState, thirtiethState, thirtyFirstState), composer),
                    composer, 12582912, 122);
        }
        // Both branches return the same A3.A_2.a, so the result never reveals which path ran.
        return A3.A_2.a;
    }
}
