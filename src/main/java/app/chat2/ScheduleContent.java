/*
 * Supplies the content argument for B3.G_2.e. When not skipped, it assembles one
 * MainNavGraphBuilder from sixty-one of its sixty-two captured controllers, view models, states
 * and callbacks, then passes it to B3.G_2.e with the navigation controller and title. The builder
 * is kept across passes and rebuilt only when one of forty-five watched inputs is flagged, or when
 * the object read back is still S.m_2.a. All captures are final fields set in the constructor, so
 * any new value means a new ScheduleContent.
 */
package app.chat2;

import android.content.Context;

import app.chat.ChatViewModel;
import app.dispatch2.ProjectActionsViewModel;
import app.inbox.InboxViewModel;
import app.settings.ProviderAuthViewModel;
import app.settings.ProviderAuthViewModel2;
import app.workspace.ConnectionViewModel;

import com.dalvaro.andcode.AndCodeApplication;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import scheduling.ScheduleRepository;

public final class ScheduleContent implements Function2 {
   public final F1.I_2 navController;
   public final String title;
   public final AndCodeApplication app;
   public final S.V0_2 enabledState;
   public final ConnectionViewModel exporter;
   public final Function0 onSaveAction;
   public final S.V0_2 timeState;
   public final S.V0_2 daysState;
   public final S.V0_2 repeatState;
   public final S.V0_2 soundState;
   public final ProviderAuthViewModel settingsRepo;
   public final Context context;
   public final S.V0_2 volumeState;
   public final ProviderAuthViewModel2 playerRepo;
   public final S.V0_2 pathState;
   public final ChatViewModel fileStore;
   public final S.V0_2 nameState;
   public final String defaultName;
   public final String fileName;
   public final S.V0_2 startState;
   public final S.V0_2 endState;
   public final S.V0_2 labelState;
   public final S.V0_2 flagState;
   public final ProjectActionsViewModel alarmConfig;
   public final Function1 onSave;
   public final d.h_2 picker;
   public final Function0 onDismiss;
   public final E0.h1 scheduleStoreState;
   public final CoroutineScope scope;
   public final P.Y1_2 snackbarHost;
   public final List items;
   public final S.V0_2 selectedItems;
   public final File outputFile;
   public final CoroutineScope ioScope;
   public final d.h_2 onPick;
   public final Function0 onConfirm;
   public final boolean keepOpen;
   public final d.h_2 onResult;
   public final S.V0_2 progressState;
   public final InboxViewModel importer;
   public final SheetStateHolder sheetState;
   public final S.V0_2 warningState;
   public final S.V0_2 confirmState;
   public final ScheduleRepository repository;
   public final S.V0_2 errorState;
   public final d.h_2 onError;
   public final String tag;
   public final S.Z_2 pickedDate;
   public final S.Z_2 pickedTime;
   public final S.Z_2 repeatMode;
   public final S.Z_2 isEnabled;
   public final S.Z_2 isPaused;
   public final S.Z_2 retryCount;
   public final S.Z_2 expanded;
   public final S.e0_2 lazyListState;
   public final S.Z_2 showDialog;
   public final S.Z_2 showPicker;
   public final S.Z_2 maxItems;
   public final S.Z_2 hasPermission;
   public final S.Z_2 lastError;
   public final S.Z_2 isVisible;
   public final S.Z_2 nextFireAt;

   /**
    * Each S.Z_2 argument is stored in a field typed S.V0_2, which the assignment shows to be a
    * supertype. invoke casts those fields back to S.Z_2 for the builder; because the fields are
    * final and set only here, those casts always succeed.
    */
   public ScheduleContent(F1.I_2 navController, String title, AndCodeApplication app, S.Z_2 enabledState, ConnectionViewModel exporter, Function0 onSaveAction, S.Z_2 timeState, S.Z_2 daysState, S.Z_2 repeatState, S.Z_2 soundState, ProviderAuthViewModel settingsRepo, Context context, S.Z_2 volumeState, ProviderAuthViewModel2 playerRepo, S.Z_2 pathState, ChatViewModel fileStore, S.Z_2 nameState, String defaultName, String fileName, S.Z_2 startState, S.Z_2 endState, S.Z_2 labelState, S.Z_2 flagState, ProjectActionsViewModel alarmConfig, Function1 onSave, d.h_2 picker, Function0 onDismiss, E0.h1 scheduleStoreState, CoroutineScope scope, P.Y1_2 snackbarHost, List items, S.Z_2 selectedItems, File outputFile, CoroutineScope ioScope, d.h_2 onPick, Function0 onConfirm, boolean keepOpen, d.h_2 onResult, S.Z_2 progressState, InboxViewModel importer, SheetStateHolder sheetState, S.Z_2 warningState, S.Z_2 confirmState, ScheduleRepository repository, S.Z_2 errorState, d.h_2 onError, String tag, S.Z_2 pickedDate, S.Z_2 pickedTime, S.Z_2 repeatMode, S.Z_2 isEnabled, S.Z_2 isPaused, S.Z_2 retryCount, S.Z_2 expanded, S.e0_2 lazyListState, S.Z_2 showDialog, S.Z_2 showPicker, S.Z_2 maxItems, S.Z_2 hasPermission, S.Z_2 lastError, S.Z_2 isVisible, S.Z_2 nextFireAt) {
      this.navController = navController;
      this.title = title;
      this.app = app;
      this.enabledState = enabledState;
      this.exporter = exporter;
      this.onSaveAction = onSaveAction;
      this.timeState = timeState;
      this.daysState = daysState;
      this.repeatState = repeatState;
      this.soundState = soundState;
      this.settingsRepo = settingsRepo;
      this.context = context;
      this.volumeState = volumeState;
      this.playerRepo = playerRepo;
      this.pathState = pathState;
      this.fileStore = fileStore;
      this.nameState = nameState;
      this.defaultName = defaultName;
      this.fileName = fileName;
      this.startState = startState;
      this.endState = endState;
      this.labelState = labelState;
      this.flagState = flagState;
      this.alarmConfig = alarmConfig;
      this.onSave = onSave;
      this.picker = picker;
      this.onDismiss = onDismiss;
      this.scheduleStoreState = scheduleStoreState;
      this.scope = scope;
      this.snackbarHost = snackbarHost;
      this.items = items;
      this.selectedItems = selectedItems;
      this.outputFile = outputFile;
      this.ioScope = ioScope;
      this.onPick = onPick;
      this.onConfirm = onConfirm;
      this.keepOpen = keepOpen;
      this.onResult = onResult;
      this.progressState = progressState;
      this.importer = importer;
      this.sheetState = sheetState;
      this.warningState = warningState;
      this.confirmState = confirmState;
      this.repository = repository;
      this.errorState = errorState;
      this.onError = onError;
      this.tag = tag;
      this.pickedDate = pickedDate;
      this.pickedTime = pickedTime;
      this.repeatMode = repeatMode;
      this.isEnabled = isEnabled;
      this.isPaused = isPaused;
      this.retryCount = retryCount;
      this.expanded = expanded;
      this.lazyListState = lazyListState;
      this.showDialog = showDialog;
      this.showPicker = showPicker;
      this.maxItems = maxItems;
      this.hasPermission = hasPermission;
      this.lastError = lastError;
      this.isVisible = isVisible;
      this.nextFireAt = nextFireAt;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      S.r_2 composer = (S.r_2) composerArg;
      // Skip when nothing changed and the composer allows skipping.
      if ((((Number) changedArg).intValue() & 3) == 2 && composer.E()) {
         // With a mask of 2 or 6 the low bits give 2, and if composer.E() is also true only
         // composer.U() runs. A mask of 0, 1 or 3 never skips, and composer.E() is not even called
         // because && stops early.
         composer.U();
      } else {
         composer.a0(-1581765932);
         // All forty-five checks are joined with non-short-circuit |, so every one runs on each
         // pass even after one is true. title, tag and the fields from pickedDate to nextFireAt
         // are not in this chain, so a new value in only those keeps the earlier builder. An input
         // that must trigger a rebuild has to be added here.
         boolean changed = composer.h(this.app) | composer.f(this.enabledState) | composer.h(this.navController) | composer.h(this.exporter) | composer.f(this.onSaveAction) | composer.f(this.timeState) | composer.f(this.daysState) | composer.f(this.repeatState) | composer.f(this.soundState) | composer.h(this.settingsRepo) | composer.h(this.context) | composer.f(this.volumeState) | composer.h(this.playerRepo) | composer.f(this.pathState) | composer.h(this.fileStore) | composer.f(this.nameState) | composer.f(this.defaultName) | composer.f(this.fileName) | composer.f(this.startState) | composer.f(this.endState) | composer.f(this.labelState) | composer.f(this.flagState) | composer.h(this.alarmConfig) | composer.f(this.onSave) | composer.h(this.picker) | composer.f(this.onDismiss) | composer.f(this.scheduleStoreState) | composer.h(this.scope) | composer.f(this.snackbarHost) | composer.h(this.items) | composer.f(this.selectedItems) | composer.h(this.outputFile) | composer.h(this.ioScope) | composer.h(this.onPick) | composer.f(this.onConfirm) | composer.g(this.keepOpen) | composer.h(this.onResult) | composer.f(this.progressState) | composer.h(this.importer) | composer.h(this.sheetState) | composer.f(this.warningState) | composer.f(this.confirmState) | composer.h(this.repository) | composer.f(this.errorState) | composer.h(this.onError);
         Object builder = composer.P();
         // A new builder is made whenever the chain above is true or the object read back is still
         // S.m_2.a; otherwise the stored builder is reused unchanged.
         if (changed || builder == S.m_2.a) {
            // Arguments follow MainNavGraphBuilder's parameter order, not this class's field
            // order, and many neighbours share the type S.Z_2 or d.h_2. A swap between them would
            // compile but hand the builder the wrong state.
            builder = new MainNavGraphBuilder(this.navController, this.playerRepo, this.tag, this.onConfirm, this.app, this.context, this.exporter, this.onSaveAction, (S.Z_2) this.enabledState, this.pickedDate, this.settingsRepo, (S.Z_2) this.pathState, (S.Z_2) this.timeState, (S.Z_2) this.daysState, (S.Z_2) this.repeatState, (S.Z_2) this.soundState, (S.Z_2) this.volumeState, this.fileStore, this.defaultName, this.fileName, this.alarmConfig, this.onSave, this.picker, this.onDismiss, this.scheduleStoreState, this.scope, this.snackbarHost, this.items, (S.Z_2) this.selectedItems, this.outputFile, this.ioScope, (S.Z_2) this.nameState, this.pickedTime, this.repeatMode, (S.Z_2) this.startState, (S.Z_2) this.endState, (S.Z_2) this.labelState, this.isEnabled, this.isPaused, (S.Z_2) this.flagState, this.retryCount, this.expanded, this.lazyListState, this.showDialog, this.showPicker, this.maxItems, this.onPick, this.keepOpen, this.hasPermission, this.onResult, this.lastError, this.importer, (S.Z_2) this.progressState, this.sheetState, this.isVisible, this.repository, (S.Z_2) this.warningState, (S.Z_2) this.confirmState, (S.Z_2) this.errorState, this.onError, this.nextFireAt);
            composer.k0(builder);
         }

         // The stored object is used as a one-argument content function, so MainNavGraphBuilder
         // must implement Function1 or this cast throws ClassCastException.
         Function1 content = (Function1) builder;
         composer.q(false);
         // title is passed here directly on every pass, so unlike the builder's captures it needs
         // no place in the change chain; every other capture reaches this call only through the
         // builder.
         B3.G_2.e(this.navController, this.title, null, null, null, null, null, null, null, null, content, composer, 48, 0);
      }

      return Unit.INSTANCE;
   }
}
