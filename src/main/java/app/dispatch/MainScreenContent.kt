/*
 * Supplies two screen bodies through one Function2, with kind picking the branch: kind 0 draws the
 * assistant bar from the activity's assistantActive and assistantStatus values, and any other kind
 * builds the main screen. The main branch reads prompt, interrupted-run and settings state from
 * the application and hands two effects the pending-message and second-prompt flags. It then lays
 * out a box whose child is a nested MainScreenContent of kind 0 under the LocalContentSetting
 * value, with a holder-driven element below it. Both branches take p1 as S.r_2 and an integer p2.
 * Every callback object is cached through P and k0, so it is rebuilt only when its inputs change.
 * After the box, at most one of the interrupted-run dialog and the first prompt dialog is shown,
 * and then possibly the second prompt.
 */
package app.dispatch

import P.R2_2
import P.f5_2
import assistant.AssistantBar
import assistant.AssistantStatus
import com.dalvaro.andcode.MainActivity
import dialogs.InterruptedRunDialog
import feature.InterruptedRun
import feature.InterruptedRuns
import feature.PromptDialog
import kotlin.jvm.functions.Function2
import prompt.PromptController
import prompt.PromptState
import settings.SettingsState
import theme.Locals
import app.ui.layout.l0_2
import app.ui.layout.r0_2

/**
 * kind selects the branch in invoke, and any value other than 0 runs the main screen branch; that
 * is why the main branch nests this class with kind 0 to get the assistant bar.
 */
class MainScreenContent(val activity: MainActivity, val kind: Int) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p1 as S.r_2
                // U() replaces the whole body only when the low two bits of p2 equal 2 and E()
                // returns true; for example p2 = 6 gives 6 and 3 = 2, while p2 = 7 gives 3 and
                // always draws.
                if ((((p2 as Number).toInt() and 3) == 2 && composer.E())) {
                    composer.U()
                } else {
                    composer.a0(1404311026)
                    val activity2 = activity
                    val changed1 = composer.h(activity2)
                    var next = composer.P()
                    // The callback is rebuilt when h reports activity2 changed or the value from P
                    // equals S.m_2.a; otherwise the stored instance is reused, so AssistantBar
                    // keeps getting the same function object.
                    if (changed1 || next == S.m_2.a) {
                        // The arguments name openAssistantSettings with its JVM signature on
                        // MainActivity, bound to activity2; the result is cast to Function0<Unit>
                        // below.
                        next = E0.q_2(0, activity2, MainActivity::class.java, "openAssistantSettings", "openAssistantSettings()V", 0, 16)
                        composer.k0(next)
                    }
                    val onOpenSettings = next as Function0<Unit>
                    composer.q(false)
                    // Both values are cast directly, so the activity's state objects must hold a
                    // Boolean and an AssistantStatus or this throws.
                    val booleanValue = (activity.assistantActive.value as Boolean)
                    val value = activity.assistantStatus.value as AssistantStatus
                    composer.a0(1404316978)
                    val changed2 = composer.h(activity)
                    var next2 = composer.P()
                    if (changed2 || next2 == S.m_2.a) {
                        // ActivityCallbacks kind 3 is passed as the last function argument of
                        // AssistantBar.show.
                        next2 = ActivityCallbacks(activity, 3)
                        composer.k0(next2)
                    }
                    val onDismiss = next2 as Function0<Unit>
                    composer.q(false)
                    AssistantBar.show(onOpenSettings, booleanValue, null, 0, value, onDismiss, composer, 0)
                }
                return A3.A_2.a
            }

            else -> {
                val composer = p1 as S.r_2
                if ((3 and (p2 as Number).toInt()) == 2 && composer.E()) {
                    composer.U()
                } else {
                    // The prompt state, second-prompt flag, pending-message flag and current
                    // interrupted run are each read through S.d_2.z; their values are consulted
                    // later in this same pass.
                    val stateA = S.d_2.z(MainActivity.appOf(activity).prompts().promptState, composer)
                    val stateB = S.d_2.z(MainActivity.appOf(activity).prompts().secondPromptVisible, composer)
                    val stateC = S.d_2.z(MainActivity.appOf(activity).prompts().messagePending, composer)
                    val runs = MainActivity.appOf(activity).interruptedRuns
                    val stateD = S.d_2.z(runs.current, composer)
                    composer.a0(571746685)
                    var next = composer.P()
                    // The check has no change key, so only one f5_2 instance is ever created here,
                    // and SnackbarEffect and R2_2.l share it.
                    if (next == S.m_2.a) {
                        next = f5_2()
                        composer.k0(next)
                    }
                    val holder = next as f5_2
                    composer.q(false)
                    // The resource id is resolved into title, which goes to SnackbarEffect and is
                    // one of its rebuild keys.
                    val title = a.a_2.T(2131755689, composer)
                    val flag1 = stateC.value as Boolean
                    composer.a0(571752205)
                    // The non-short-circuit or makes all three checks run on every pass; the
                    // effect is rebuilt if stateC, title or activity changed.
                    val changed1 = composer.f(stateC) or composer.f(title) or composer.h(activity)
                    var next1 = composer.P()
                    if (changed1 || next1 == S.m_2.a) {
                        next1 = SnackbarEffect(holder, title, activity, stateC, null)
                        composer.k0(next1)
                    }
                    composer.q(false)
                    S.d_2.f(next1 as Function2<Any?, Any?, Any?>, composer, flag1)
                    val flag2 = stateB.value as Boolean
                    composer.a0(571760469)
                    val changed2 = composer.f(stateB) or composer.h(activity)
                    var next2 = composer.P()
                    if (changed2 || next2 == S.m_2.a) {
                        next2 = SecondPromptEffect(activity, stateB, null)
                        composer.k0(next2)
                    }
                    composer.q(false)
                    S.d_2.f(next2 as Function2<Any?, Any?, Any?>, composer, flag2)
                    // Settings state is read here so that its contentSetting can be supplied
                    // through Locals.LocalContentSetting to the nested content.
                    val stateE = S.d_2.z(MainActivity.appOf(activity).settings().state, composer)
                    // Box node holding the screen content and the snackbar host
                    val modifier = e0.n_2.b
                    val measurePolicy = y.q_2.e(e0.b_2.h, false)
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val materialized = e0.a_2.d(composer, modifier)
                    val factory = D0.j.b
                    // Everything from here to composer.q(true) belongs to the box node:
                    // measurePolicy, localMap, keyHash and the materialized modifier are set, then
                    // its children follow, and q(true) must stay paired with this opening.
                    if (composer.a !is S.e_2) {
                        S.d_2.N()
                    }
                    composer.e0()
                    // composer.O chooses between l(factory) and n0(); the same flag, or P
                    // differing from keyHash, triggers the keyHash write below.
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.n0()
                    }
                    S.d_2.c0(D0.j.f, composer, measurePolicy)
                    S.d_2.c0(D0.j.e, composer, localMap)
                    val setKeyHash = D0.j.g
                    if (composer.O || composer.P() != keyHash) {
                        r.a_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    S.d_2.c0(D0.j.d, composer, materialized)
                    val boxScope = androidx.compose.foundation.layout.b_2.a
                    // The nested MainScreenContent with kind 0 is the child content, so the
                    // assistant bar sits under the provided content setting.
                    S.d_2.a(
                        Locals.LocalContentSetting.a((stateE.value as SettingsState).contentSetting),
                        a0.g_2.b(1733768903, MainScreenContent(activity, 0), composer),
                        composer,
                        56
                    )
                    // The holder's element is positioned with e0.b_2.o in the box and then
                    // adjusted by insets.e, insets2.c and 16.
                    val snackbarModifier = boxScope.a(modifier, e0.b_2.o)
                    val insets = y.d_2.e(composer)
                    val insets2 = y.d_2.e(composer)
                    R2_2.l(
                        holder,
                        androidx.compose.foundation.layout.a_2.k(r0_2.a(snackbarModifier, l0_2(insets.e, insets2.c)), 16),
                        null,
                        composer,
                        6,
                        4
                    )
                    composer.q(true)
                    // An interrupted run takes precedence: when runInfo is non-null only its
                    // dialog is shown, and both prompt dialogs are suppressed even if their flags
                    // are true.
                    val runInfo = stateD.value as InterruptedRun?
                    if (runInfo != null) {
                        composer.a0(546039659)
                        val runs2 = MainActivity.appOf(activity).interruptedRuns
                        composer.a0(571805945)
                        val changed3 = composer.h(runs2)
                        var next3 = composer.P()
                        if (changed3 || next3 == S.m_2.a) {
                            // The arguments name InterruptedRuns.dismiss bound to runs2, rebuilt
                            // when h reports runs2 changed.
                            next3 = E0.q_2(0, runs2, InterruptedRuns::class.java, "dismiss", "dismiss()V", 0, 17)
                            composer.k0(next3)
                        }
                        composer.q(false)
                        InterruptedRunDialog.show(runInfo, next3 as Function0<Unit>, composer, 0)
                        composer.q(false)
                    } else if (activity.firstPromptVisible.value as Boolean) {
                        composer.a0(546209074)
                        val count = (stateA.value as PromptState).count
                        composer.a0(571814063)
                        val changed4 = composer.h(activity)
                        var next4 = composer.P()
                        if (changed4 || next4 == S.m_2.a) {
                            // ActivityCallbacks kinds 0 and 1 give the first prompt its two
                            // actions; kind 2 serves the second prompt below.
                            next4 = ActivityCallbacks(activity, 0)
                            composer.k0(next4)
                        }
                        val primaryAction = next4 as Function0<Unit>
                        composer.q(false)
                        composer.a0(571822738)
                        val changed5 = composer.h(activity)
                        var next5 = composer.P()
                        if (changed5 || next5 == S.m_2.a) {
                            next5 = ActivityCallbacks(activity, 1)
                            composer.k0(next5)
                        }
                        val secondaryAction = next5 as Function0<Unit>
                        composer.q(false)
                        PromptDialog.show(count, false, primaryAction, secondaryAction, composer, 48)
                        composer.q(false)
                    } else {
                        // The empty branch still calls a0 with its own key and q(false), matching
                        // the pairing in the other two branches.
                        composer.a0(546811621)
                        composer.q(false)
                    }
                    // The second prompt does not depend on the first: firstPromptVisible true and
                    // stateB true with no run gives two PromptDialog.show calls, with false and
                    // then true as the second argument.
                    if (runInfo == null && stateB.value as Boolean) {
                        val count = (stateA.value as PromptState).count
                        composer.a0(571836280)
                        val changed6 = composer.h(activity)
                        var next6 = composer.P()
                        if (changed6 || next6 == S.m_2.a) {
                            next6 = ActivityCallbacks(activity, 2)
                            composer.k0(next6)
                        }
                        val primaryAction = next6 as Function0<Unit>
                        composer.q(false)
                        val prompts = MainActivity.appOf(activity).prompts()
                        composer.a0(571843147)
                        val changed7 = composer.h(prompts)
                        var next7 = composer.P()
                        if (changed7 || next7 == S.m_2.a) {
                            // The arguments name PromptController.dismissSecondPrompt bound to
                            // prompts, rebuilt when h reports prompts changed.
                            next7 = E0.q_2(0, prompts, PromptController::class.java, "dismissSecondPrompt", "dismissSecondPrompt()V", 0, 18)
                            composer.k0(next7)
                        }
                        composer.q(false)
                        PromptDialog.show(count, true, primaryAction, next7 as Function0<Unit>, composer, 48)
                    }
                }
                return A3.A_2.a
            }
        }
    }
}
