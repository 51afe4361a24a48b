/*
 * Supplies the content argument for NavHost. When not skipped, it assembles one
 * MainNavGraphBuilder from sixty-one of its sixty-two captured controllers, view models, states
 * and callbacks, then passes it to NavHost with the navigation controller and title. The builder
 * is kept across passes and rebuilt only when one of forty-five watched inputs is flagged, or when
 * the object read back is still Composer.Companion.getEmpty(). All captures are final fields set in the constructor, so
 * any new value means a new ScheduleContent.
 */
package app.chat2;

import androidx.navigation.compose.NavHostKt;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import androidx.activity.compose.ManagedActivityResultLauncher;
import androidx.compose.material3.DrawerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.navigation.NavHostController;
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
   public final NavHostController navController;
   public final String title;
   public final AndCodeApplication app;
   public final State enabledState;
   public final ConnectionViewModel exporter;
   public final Function0 onSaveAction;
   public final State timeState;
   public final State daysState;
   public final State repeatState;
   public final State soundState;
   public final ProviderAuthViewModel settingsRepo;
   public final Context context;
   public final State volumeState;
   public final ProviderAuthViewModel2 playerRepo;
   public final State pathState;
   public final ChatViewModel fileStore;
   public final State nameState;
   public final String defaultName;
   public final String fileName;
   public final State startState;
   public final State endState;
   public final State labelState;
   public final State flagState;
   public final ProjectActionsViewModel alarmConfig;
   public final Function1 onSave;
   public final ManagedActivityResultLauncher picker;
   public final Function0 onDismiss;
   public final SoftwareKeyboardController scheduleStoreState;
   public final CoroutineScope scope;
   public final DrawerState snackbarHost;
   public final List items;
   public final State selectedItems;
   public final File outputFile;
   public final CoroutineScope ioScope;
   public final ManagedActivityResultLauncher onPick;
   public final Function0 onConfirm;
   public final boolean keepOpen;
   public final ManagedActivityResultLauncher onResult;
   public final State progressState;
   public final InboxViewModel importer;
   public final PendingRequests sheetState;
   public final State warningState;
   public final State confirmState;
   public final ScheduleRepository repository;
   public final State errorState;
   public final ManagedActivityResultLauncher onError;
   public final String tag;
   public final MutableState pickedDate;
   public final MutableState pickedTime;
   public final MutableState repeatMode;
   public final MutableState isEnabled;
   public final MutableState isPaused;
   public final MutableState retryCount;
   public final MutableState expanded;
   public final MutableIntState lazyListState;
   public final MutableState showDialog;
   public final MutableState showPicker;
   public final MutableState maxItems;
   public final MutableState hasPermission;
   public final MutableState lastError;
   public final MutableState isVisible;
   public final MutableState nextFireAt;

   /**
    * Each MutableState argument is stored in a field typed State, which the assignment shows to be a
    * supertype. invoke casts those fields back to MutableState for the builder; because the fields are
    * final and set only here, those casts always succeed.
    */
   public ScheduleContent(NavHostController navController, String title, AndCodeApplication app, MutableState enabledState, ConnectionViewModel exporter, Function0 onSaveAction, MutableState timeState, MutableState daysState, MutableState repeatState, MutableState soundState, ProviderAuthViewModel settingsRepo, Context context, MutableState volumeState, ProviderAuthViewModel2 playerRepo, MutableState pathState, ChatViewModel fileStore, MutableState nameState, String defaultName, String fileName, MutableState startState, MutableState endState, MutableState labelState, MutableState flagState, ProjectActionsViewModel alarmConfig, Function1 onSave, ManagedActivityResultLauncher picker, Function0 onDismiss, SoftwareKeyboardController scheduleStoreState, CoroutineScope scope, DrawerState snackbarHost, List items, MutableState selectedItems, File outputFile, CoroutineScope ioScope, ManagedActivityResultLauncher onPick, Function0 onConfirm, boolean keepOpen, ManagedActivityResultLauncher onResult, MutableState progressState, InboxViewModel importer, PendingRequests sheetState, MutableState warningState, MutableState confirmState, ScheduleRepository repository, MutableState errorState, ManagedActivityResultLauncher onError, String tag, MutableState pickedDate, MutableState pickedTime, MutableState repeatMode, MutableState isEnabled, MutableState isPaused, MutableState retryCount, MutableState expanded, MutableIntState lazyListState, MutableState showDialog, MutableState showPicker, MutableState maxItems, MutableState hasPermission, MutableState lastError, MutableState isVisible, MutableState nextFireAt) {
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
      Composer composer = (Composer) composerArg;
      // Skip when nothing changed and the composer allows skipping.
      if ((((Number) changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
         // With a mask of 2 or 6 the low bits give 2, and if composer.getSkipping() is also true only
         // composer.skipToGroupEnd() runs. A mask of 0, 1 or 3 never skips, and composer.getSkipping() is not even called
         // because && stops early.
         composer.skipToGroupEnd();
      } else {
         composer.startReplaceGroup(-1581765932);
         // All forty-five checks are joined with non-short-circuit |, so every one runs on each
         // pass even after one is true. title, tag and the fields from pickedDate to nextFireAt
         // are not in this chain, so a new value in only those keeps the earlier builder. An input
         // that must trigger a rebuild has to be added here.
         boolean changed = composer.changedInstance(this.app) | composer.changed(this.enabledState) | composer.changedInstance(this.navController) | composer.changedInstance(this.exporter) | composer.changed(this.onSaveAction) | composer.changed(this.timeState) | composer.changed(this.daysState) | composer.changed(this.repeatState) | composer.changed(this.soundState) | composer.changedInstance(this.settingsRepo) | composer.changedInstance(this.context) | composer.changed(this.volumeState) | composer.changedInstance(this.playerRepo) | composer.changed(this.pathState) | composer.changedInstance(this.fileStore) | composer.changed(this.nameState) | composer.changed(this.defaultName) | composer.changed(this.fileName) | composer.changed(this.startState) | composer.changed(this.endState) | composer.changed(this.labelState) | composer.changed(this.flagState) | composer.changedInstance(this.alarmConfig) | composer.changed(this.onSave) | composer.changedInstance(this.picker) | composer.changed(this.onDismiss) | composer.changed(this.scheduleStoreState) | composer.changedInstance(this.scope) | composer.changed(this.snackbarHost) | composer.changedInstance(this.items) | composer.changed(this.selectedItems) | composer.changedInstance(this.outputFile) | composer.changedInstance(this.ioScope) | composer.changedInstance(this.onPick) | composer.changed(this.onConfirm) | composer.changed(this.keepOpen) | composer.changedInstance(this.onResult) | composer.changed(this.progressState) | composer.changedInstance(this.importer) | composer.changedInstance(this.sheetState) | composer.changed(this.warningState) | composer.changed(this.confirmState) | composer.changedInstance(this.repository) | composer.changed(this.errorState) | composer.changedInstance(this.onError);
         Object builder = composer.rememberedValue();
         // A new builder is made whenever the chain above is true or the object read back is still
         // Composer.Companion.getEmpty(); otherwise the stored builder is reused unchanged.
         if (changed || builder == Composer.Companion.getEmpty()) {
            // Arguments follow MainNavGraphBuilder's parameter order, not this class's field
            // order, and many neighbours share the type MutableState or ManagedActivityResultLauncher. A swap between them would
            // compile but hand the builder the wrong state.
            builder = new AppNavGraphBuilder(this.navController, this.playerRepo, this.tag, this.onConfirm, this.app, this.context, this.exporter, this.onSaveAction, (MutableState) this.enabledState, this.pickedDate, this.settingsRepo, (MutableState) this.pathState, (MutableState) this.timeState, (MutableState) this.daysState, (MutableState) this.repeatState, (MutableState) this.soundState, (MutableState) this.volumeState, this.fileStore, this.defaultName, this.fileName, this.alarmConfig, this.onSave, this.picker, this.onDismiss, this.scheduleStoreState, this.scope, this.snackbarHost, this.items, (MutableState) this.selectedItems, this.outputFile, this.ioScope, (MutableState) this.nameState, this.pickedTime, this.repeatMode, (MutableState) this.startState, (MutableState) this.endState, (MutableState) this.labelState, this.isEnabled, this.isPaused, (MutableState) this.flagState, this.retryCount, this.expanded, this.lazyListState, this.showDialog, this.showPicker, this.maxItems, this.onPick, this.keepOpen, this.hasPermission, this.onResult, this.lastError, this.importer, (MutableState) this.progressState, this.sheetState, this.isVisible, this.repository, (MutableState) this.warningState, (MutableState) this.confirmState, (MutableState) this.errorState, this.onError, this.nextFireAt);
            composer.updateRememberedValue(builder);
         }

         // The stored object is used as a one-argument content function, so MainNavGraphBuilder
         // must implement Function1 or this cast throws ClassCastException.
         Function1 content = (Function1) builder;
         composer.endReplaceGroup();
         // title is passed here directly on every pass, so unlike the builder's captures it needs
         // no place in the change chain; every other capture reaches this call only through the
         // builder.
         NavHostKt.NavHost(this.navController, this.title, null, null, null, null, null, null, null, null, content, composer, 48, 0, 1020);
      }

      return Unit.INSTANCE;
   }
}
