/*
 * Builds the arguments for SchedulesScreenKt.render: each invocation reads the archived, schedule
 * and enabled lists from three captured states and passes them on with ten callbacks. The
 * callbacks are bound method references on AlarmScheduler and ScheduleRepository, plus action
 * objects that wrap the navigation controller, the repository, the context and the setup inputs.
 * Each callback comes from its own keyed block. That block reuses the object from an earlier pass
 * unless a value it captures is flagged as changed, so a new scheduler, repository, controller or
 * context is what produces a new callback.
 */
package app.chat2;

import androidx.compose.ui.platform.SoftwareKeyboardController;
import kotlin.jvm.internal.Intrinsics;
import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.material3.DrawerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;
import android.content.Context;

import app.bridge.FunctionAdapter;
import com.dalvaro.andcode.AndCodeApplication;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.reflect.KFunction;
import kotlinx.coroutines.CoroutineScope;

import scheduling.AlarmScheduler;
import scheduling.ScheduleRepository;
import scheduling.SchedulesScreenKt;

public final class ScheduleScreen implements Function4 {
   public final AndCodeApplication app;
   public final SoftwareKeyboardController scheduleStore;
   /**
    * Holds a CoroutineScope that is used only as one of the three captures of the setup action,
    * next to scheduleStore and settingsStore.
    */
   public final CoroutineScope alarmRepo;
   public final DrawerState settingsStore;
   public final NavHostController navController;
   public final ScheduleRepository scheduleRepo;
   public final Context context;
   /**
    * These three states are read again on every invocation, so a new list in any of them reaches
    * render on the next pass without any callback being rebuilt.
    */
   public final State archivedState;
   public final State schedulesState;
   public final State enabledState;

   public ScheduleScreen(AndCodeApplication app, SoftwareKeyboardController scheduleStore, CoroutineScope alarmRepo, DrawerState settingsStore, NavHostController navController, ScheduleRepository scheduleRepo, Context context, MutableState archivedState, MutableState schedulesState, MutableState enabledState) {
      this.app = app;
      this.scheduleStore = scheduleStore;
      this.alarmRepo = alarmRepo;
      this.settingsStore = settingsStore;
      this.navController = navController;
      this.scheduleRepo = scheduleRepo;
      this.context = context;
      this.archivedState = archivedState;
      this.schedulesState = schedulesState;
      this.enabledState = enabledState;
   }

   @Override
   public final Object invoke(Object scope, Object entry, Object composerArg, Object changed) {
      AnimatedContentScope animatedScope = (AnimatedContentScope) scope;
      NavBackStackEntry backStackEntry = (NavBackStackEntry) entry;
      Composer composer = (Composer) composerArg;
      ((Number) changed).intValue(); Intrinsics.checkNotNullParameter(animatedScope, "$this$composable"); Intrinsics.checkNotNullParameter(backStackEntry, "it");
      Object themeConfig = MainScreenKt.themeConfig;
      // Each value is cast to List; a null value passes through as null, while a value of another
      // type throws ClassCastException here.
      List archived = (List) this.archivedState.getValue();
      List schedules = (List) this.schedulesState.getValue();
      List enabled = (List) this.enabledState.getValue();
      AndCodeApplication app = this.app;
      // The scheduler is fetched from the application for this block and fetched again before the
      // exactAlarmsAllowed and rescheduleAll blocks, so each of those three references is checked
      // against the instance returned by its own call.
      AlarmScheduler alarmScheduler = app.alarmScheduler();
      // Each callback is remembered and only rebuilt when its inputs change.
      composer.startReplaceGroup(-2029798772);
      boolean schedulerChanged = composer.changedInstance(alarmScheduler);
      Object nextFireAtRef = composer.rememberedValue();
      Object empty = Composer.Companion.getEmpty();
      // A new reference is made when the scheduler check is true or the object read back is still
      // the `empty` value; otherwise the earlier reference is reused as is.
      if (schedulerChanged || nextFireAtRef == empty) {
         // Bound reference to alarmScheduler.nextFireAt, which per its signature string takes a
         // Schedule and returns a java.time.Instant; render receives it as a one-argument
         // function.
         nextFireAtRef = new FunctionRef(1, alarmScheduler, AlarmScheduler.class, "nextFireAt", "nextFireAt(Lcom/dalvaro/andcode/data/schedule/Schedule;)Ljava/time/Instant;", 0, 1);
         composer.updateRememberedValue(nextFireAtRef);
      }

      KFunction nextFireAtFunction = (KFunction) nextFireAtRef;
      composer.endReplaceGroup();
      Function1 nextFireAt = (Function1) nextFireAtFunction;
      composer.startReplaceGroup(-2029796227);
      SoftwareKeyboardController scheduleStore = this.scheduleStore;
      boolean storeChanged = composer.changed(scheduleStore);
      CoroutineScope alarmRepo = this.alarmRepo;
      // The non-short-circuit | runs all three checks on every pass even when an earlier one is
      // already true, so the setup action is rebuilt when any of scheduleStore, the scope or
      // settingsStore is flagged.
      boolean scopeChanged = storeChanged | composer.changedInstance(alarmRepo);
      DrawerState settingsStore = this.settingsStore;
      boolean setupChanged = scopeChanged | composer.changed(settingsStore);
      Object setupAction = composer.rememberedValue();
      if (setupChanged || setupAction == empty) {
         setupAction = new MessageAction(scheduleStore, alarmRepo, settingsStore, 1);
         composer.updateRememberedValue(setupAction);
      }

      Function0 onSetup = (Function0) setupAction;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2029794057);
      NavHostController navController = this.navController;
      boolean navChanged = composer.changedInstance(navController);
      Object navigateAction = composer.rememberedValue();
      if (navChanged || navigateAction == empty) {
         navigateAction = new NavigateRouteAction(navController, 9);
         composer.updateRememberedValue(navigateAction);
      }

      Function0 onNavigate = (Function0) navigateAction;
      composer.endReplaceGroup();
      // The open and edit handlers both wrap navController and differ only in the second
      // constructor argument (1 for open, 2 for edit); each sits under its own key, so they stay
      // two separate objects even though their input is the same.
      composer.startReplaceGroup(-2029789963); boolean openChanged = composer.changedInstance(navController);
      Object openHandler = composer.rememberedValue();
      if (openChanged || openHandler == empty) {
         openHandler = new NavigationHandler(navController, 1);
         composer.updateRememberedValue(openHandler);
      }

      Function1 onOpen = (Function1) openHandler;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2029783213); boolean editChanged = composer.changedInstance(navController);
      Object editHandler = composer.rememberedValue();
      if (editChanged || editHandler == empty) {
         editHandler = new NavigationHandler(navController, 2);
         composer.updateRememberedValue(editHandler);
      }

      Function1 onEdit = (Function1) editHandler;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2029776194);
      ScheduleRepository scheduleRepo = this.scheduleRepo;
      boolean repoChanged = composer.changedInstance(scheduleRepo);
      Context context = this.context;
      boolean toastChanged = repoChanged | composer.changedInstance(context);
      Object toastAction = composer.rememberedValue();
      if (toastChanged || toastAction == empty) {
         toastAction = new ScheduleToastAction(scheduleRepo, context, 0);
         composer.updateRememberedValue(toastAction);
      }

      Function1 onToast = (Function1) toastAction;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2029761306);
      // The delete and setEnabled blocks each reread this.scheduleRepo, so they track the same
      // repository instance as the toast action but are rebuilt independently of it.
      ScheduleRepository deleteRepo = this.scheduleRepo;
      boolean deleteChanged = composer.changedInstance(deleteRepo);
      Object deleteRef = composer.rememberedValue();
      if (deleteChanged || deleteRef == empty) {
         deleteRef = new FunctionRef(1, deleteRepo, ScheduleRepository.class, "delete", "delete(Ljava/lang/String;)V", 0, 2);
         composer.updateRememberedValue(deleteRef);
      }

      KFunction deleteFunction = (KFunction) deleteRef;
      composer.endReplaceGroup();
      Function1 onDelete = (Function1) deleteFunction;
      composer.startReplaceGroup(-2029758838);
      ScheduleRepository enableRepo = this.scheduleRepo;
      boolean enableChanged = composer.changedInstance(enableRepo);
      Object setEnabledRef = composer.rememberedValue();
      if (enableChanged || setEnabledRef == empty) {
         // Two-argument bound reference to setEnabled(String, boolean), typed as Function2 for
         // render.
         setEnabledRef = new FunctionAdapter(2, enableRepo, ScheduleRepository.class, "setEnabled", "setEnabled(Ljava/lang/String;Z)V", 0, 14);
         composer.updateRememberedValue(setEnabledRef);
      }

      KFunction setEnabledFunction = (KFunction) setEnabledRef;
      composer.endReplaceGroup();
      Function2 onSetEnabled = (Function2) setEnabledFunction;
      AlarmScheduler exactScheduler = app.alarmScheduler();
      composer.startReplaceGroup(-2029756140);
      boolean exactChanged = composer.changedInstance(exactScheduler);
      Object exactAlarmsRef = composer.rememberedValue();
      if (exactChanged || exactAlarmsRef == empty) {
         // No-argument reference to exactAlarmsAllowed(), which returns a boolean, so render can
         // ask each time it calls it instead of receiving a value fixed at this pass.
         exactAlarmsRef = new NoArgFunctionRef(0, exactScheduler, AlarmScheduler.class, "exactAlarmsAllowed", "exactAlarmsAllowed()Z", 0, 17);
         composer.updateRememberedValue(exactAlarmsRef);
      }

      KFunction exactAlarmsFunction = (KFunction) exactAlarmsRef;
      composer.endReplaceGroup();
      Function0 exactAlarmsAllowed = (Function0) exactAlarmsFunction;
      AlarmScheduler rescheduleScheduler = app.alarmScheduler();
      composer.startReplaceGroup(-2029747217);
      boolean rescheduleChanged = composer.changedInstance(rescheduleScheduler);
      Object rescheduleRef = composer.rememberedValue();
      if (rescheduleChanged || rescheduleRef == empty) {
         rescheduleRef = new NoArgFunctionRef(0, rescheduleScheduler, AlarmScheduler.class, "rescheduleAll", "rescheduleAll()V", 0, 16);
         composer.updateRememberedValue(rescheduleRef);
      }

      KFunction rescheduleFunction = (KFunction) rescheduleRef;
      composer.endReplaceGroup();
      // Arguments are positional and several callbacks share the erased Function0 or Function1
      // type, so swapping two of them, such as onOpen and onEdit, would still compile but wire the
      // wrong action.
      SchedulesScreenKt.render(archived, schedules, enabled, nextFireAt, onSetup, onNavigate, onOpen, onEdit, onToast, onDelete, onSetEnabled, exactAlarmsAllowed, (Function0) rescheduleFunction, composer, 0, 0);
      return Unit.INSTANCE;
   }
}
