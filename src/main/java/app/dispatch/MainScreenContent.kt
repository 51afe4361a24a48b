/*
 * Supplies two screen bodies through one Function2, with kind picking the branch: kind 0 draws the
 * assistant bar from the activity's assistantActive and assistantStatus values, and any other kind
 * builds the main screen. The main branch reads prompt, interrupted-run and settings state from
 * the application and hands two effects the pending-message and second-prompt flags. It then lays
 * out a box whose child is a nested MainScreenContent of kind 0 under the LocalContentSetting
 * value, with a holder-driven element below it. Both branches take p1 as the Composer and an integer p2.
 * Every callback object is cached through P and k0, so it is rebuilt only when its inputs change.
 * After the box, at most one of the interrupted-run dialog and the first prompt dialog is shown,
 * and then possibly the second prompt.
 */
package app.dispatch

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import settings.contentSetting
import theme.Locals
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.union
import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Updater
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.materialize
import androidx.compose.ui.res.stringResource
import app.compose.composeCall
import kotlinx.coroutines.CoroutineScope

/**
 * kind selects the branch in invoke, and any value other than 0 runs the main screen branch; that
 * is why the main branch nests this class with kind 0 to get the assistant bar.
 */
class MainScreenContent(val activity: MainActivity, val kind: Int) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p1 as Composer
                // U() replaces the whole body only when the low two bits of p2 equal 2 and E()
                // returns true; for example p2 = 6 gives 6 and 3 = 2, while p2 = 7 gives 3 and
                // always draws.
                if ((((p2 as Number).toInt() and 3) == 2 && composer.skipping)) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(1404311026)
                    val activity2 = activity
                    val changed1 = composer.changedInstance(activity2)
                    var next = composer.rememberedValue()
                    // The callback is rebuilt when h reports activity2 changed or the value from P
                    // equals Composer.Empty; otherwise the stored instance is reused, so AssistantBar
                    // keeps getting the same function object.
                    if (changed1 || next == Composer.Empty) {
                        // The arguments name openAssistantSettings with its JVM signature on
                        // MainActivity, bound to activity2; the result is cast to Function0<Unit>
                        // below.
                        next = activity2::openAssistantSettings
                        composer.updateRememberedValue(next)
                    }
                    val onOpenSettings = next as Function0<Unit>
                    composer.endReplaceGroup()
                    // Both values are cast directly, so the activity's state objects must hold a
                    // Boolean and an AssistantStatus or this throws.
                    val booleanValue = (activity.assistantActive.value as Boolean)
                    val value = activity.assistantStatus.value as AssistantStatus
                    composer.startReplaceGroup(1404316978)
                    val changed2 = composer.changedInstance(activity)
                    var next2 = composer.rememberedValue()
                    if (changed2 || next2 == Composer.Empty) {
                        // ActivityCallbacks kind 3 is passed as the last function argument of
                        // AssistantBar.show.
                        next2 = ActivityCallbacks(activity, 3)
                        composer.updateRememberedValue(next2)
                    }
                    val onDismiss = next2 as Function0<Unit>
                    composer.endReplaceGroup()
                    AssistantBar.show(onOpenSettings, booleanValue, null, 0, value, onDismiss, composer, 0)
                }
                return Unit
            }

            else -> {
                val composer = p1 as Composer
                if ((3 and (p2 as Number).toInt()) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The prompt state, second-prompt flag, pending-message flag and current
                    // interrupted run are each read through collectAsState; their values are consulted
                    // later in this same pass.
                    val stateA = composeCall(composer, 0) { (MainActivity.appOf(activity).prompts().promptState).collectAsState() }
                    val stateB = composeCall(composer, 0) { (MainActivity.appOf(activity).prompts().secondPromptVisible).collectAsState() }
                    val stateC = composeCall(composer, 0) { (MainActivity.appOf(activity).prompts().messagePending).collectAsState() }
                    val runs = MainActivity.appOf(activity).interruptedRuns
                    val stateD = composeCall(composer, 0) { (runs.current).collectAsState() }
                    composer.startReplaceGroup(571746685)
                    var next = composer.rememberedValue()
                    // The check has no change key, so only one SnackbarHostState instance is ever created here,
                    // and SnackbarEffect and R2_2.l share it.
                    if (next == Composer.Empty) {
                        next = SnackbarHostState()
                        composer.updateRememberedValue(next)
                    }
                    val holder = next as SnackbarHostState
                    composer.endReplaceGroup()
                    // The resource id is resolved into title, which goes to SnackbarEffect and is
                    // one of its rebuild keys.
                    val title = composeCall(composer, 0) { stringResource(2131755689) }
                    val flag1 = stateC.value as Boolean
                    composer.startReplaceGroup(571752205)
                    // The non-short-circuit or makes all three checks run on every pass; the
                    // effect is rebuilt if stateC, title or activity changed.
                    val changed1 = composer.changed(stateC) or composer.changed(title) or composer.changedInstance(activity)
                    var next1 = composer.rememberedValue()
                    if (changed1 || next1 == Composer.Empty) {
                        next1 = SnackbarEffect(holder, title, activity, stateC, null)
                        composer.updateRememberedValue(next1)
                    }
                    composer.endReplaceGroup()
                    composeCall(composer, 0) { LaunchedEffect(flag1, next1 as suspend CoroutineScope.() -> Unit) }
                    val flag2 = stateB.value as Boolean
                    composer.startReplaceGroup(571760469)
                    val changed2 = composer.changed(stateB) or composer.changedInstance(activity)
                    var next2 = composer.rememberedValue()
                    if (changed2 || next2 == Composer.Empty) {
                        next2 = SecondPromptEffect(activity, stateB, null)
                        composer.updateRememberedValue(next2)
                    }
                    composer.endReplaceGroup()
                    composeCall(composer, 0) { LaunchedEffect(flag2, next2 as suspend CoroutineScope.() -> Unit) }
                    // Settings state is read here so that its contentSetting can be supplied
                    // through Locals.LocalContentSetting to the nested content.
                    val stateE = composeCall(composer, 0) { (MainActivity.appOf(activity).settings().updates).collectAsState() }
                    // Box node holding the screen content and the snackbar host
                    val modifier = Modifier
                    val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materialize(modifier)
                    val factory = ComposeUiNode.Constructor
                    // Everything from here to composer.endNode() belongs to the box node:
                    // measurePolicy, localMap, keyHash and the materialized modifier are set, then
                    // its children follow, and q(true) must stay paired with this opening.
                    if (composer.applier !is Applier<*>) {
                        invalidApplier()
                    }
                    composer.startReusableNode()
                    // composer.inserting chooses between l(factory) and n0(); the same flag, or P
                    // differing from keyHash, triggers the keyHash write below.
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        composer.updateRememberedValue(keyHash); composer.apply(keyHash, setKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    val boxScope = BoxScopeInstance
                    // The nested MainScreenContent with kind 0 is the child content, so the
                    // assistant bar sits under the provided content setting.
                    composeCall(composer, 0) { CompositionLocalProvider(
                        Locals.LocalContentSetting provides (stateE.value as SettingsState).contentSetting,
                        content = composableLambda(composer, 1733768903, true, MainScreenContent(activity, 0)) as @Composable () -> Unit,
                    ) }
                    // The holder's element is positioned with Alignment.BottomCenter in the box and then
                    // adjusted by insets.e, insets2.c and 16.
                    val snackbarModifier = with(boxScope) { modifier.align(Alignment.BottomCenter) }
                    val insets = composeCall(composer, 0) { WindowInsets.navigationBars }
                    val insets2 = composeCall(composer, 0) { WindowInsets.ime }
                    composeCall(composer, 0) { SnackbarHost(
                        holder,
                        snackbarModifier.windowInsetsPadding(insets.union(insets2)).padding(16.dp),
                    ) }
                    composer.endNode()
                    // An interrupted run takes precedence: when runInfo is non-null only its
                    // dialog is shown, and both prompt dialogs are suppressed even if their flags
                    // are true.
                    val runInfo = stateD.value as InterruptedRun?
                    if (runInfo != null) {
                        composer.startReplaceGroup(546039659)
                        val runs2 = MainActivity.appOf(activity).interruptedRuns
                        composer.startReplaceGroup(571805945)
                        val changed3 = composer.changedInstance(runs2)
                        var next3 = composer.rememberedValue()
                        if (changed3 || next3 == Composer.Empty) {
                            // The arguments name InterruptedRuns.dismiss bound to runs2, rebuilt
                            // when h reports runs2 changed.
                            next3 = runs2::dismiss
                            composer.updateRememberedValue(next3)
                        }
                        composer.endReplaceGroup()
                        InterruptedRunDialog.show(runInfo, next3 as Function0<Unit>, composer, 0)
                        composer.endReplaceGroup()
                    } else if (activity.firstPromptVisible.value as Boolean) {
                        composer.startReplaceGroup(546209074)
                        val count = (stateA.value as PromptState).count
                        composer.startReplaceGroup(571814063)
                        val changed4 = composer.changedInstance(activity)
                        var next4 = composer.rememberedValue()
                        if (changed4 || next4 == Composer.Empty) {
                            // ActivityCallbacks kinds 0 and 1 give the first prompt its two
                            // actions; kind 2 serves the second prompt below.
                            next4 = ActivityCallbacks(activity, 0)
                            composer.updateRememberedValue(next4)
                        }
                        val primaryAction = next4 as Function0<Unit>
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(571822738)
                        val changed5 = composer.changedInstance(activity)
                        var next5 = composer.rememberedValue()
                        if (changed5 || next5 == Composer.Empty) {
                            next5 = ActivityCallbacks(activity, 1)
                            composer.updateRememberedValue(next5)
                        }
                        val secondaryAction = next5 as Function0<Unit>
                        composer.endReplaceGroup()
                        PromptDialog.show(count, false, primaryAction, secondaryAction, composer, 48)
                        composer.endReplaceGroup()
                    } else {
                        // The empty branch still calls a0 with its own key and q(false), matching
                        // the pairing in the other two branches.
                        composer.startReplaceGroup(546811621)
                        composer.endReplaceGroup()
                    }
                    // The second prompt does not depend on the first: firstPromptVisible true and
                    // stateB true with no run gives two PromptDialog.show calls, with false and
                    // then true as the second argument.
                    if (runInfo == null && stateB.value as Boolean) {
                        val count = (stateA.value as PromptState).count
                        composer.startReplaceGroup(571836280)
                        val changed6 = composer.changedInstance(activity)
                        var next6 = composer.rememberedValue()
                        if (changed6 || next6 == Composer.Empty) {
                            next6 = ActivityCallbacks(activity, 2)
                            composer.updateRememberedValue(next6)
                        }
                        val primaryAction = next6 as Function0<Unit>
                        composer.endReplaceGroup()
                        val prompts = MainActivity.appOf(activity).prompts()
                        composer.startReplaceGroup(571843147)
                        val changed7 = composer.changedInstance(prompts)
                        var next7 = composer.rememberedValue()
                        if (changed7 || next7 == Composer.Empty) {
                            // The arguments name PromptController.dismissSecondPrompt bound to
                            // prompts, rebuilt when h reports prompts changed.
                            next7 = prompts::dismissSecondPrompt
                            composer.updateRememberedValue(next7)
                        }
                        composer.endReplaceGroup()
                        PromptDialog.show(count, true, primaryAction, next7 as Function0<Unit>, composer, 48)
                    }
                }
                return Unit
            }
        }
    }
}
