/*
 * Renders one of two navigation routes from a back stack entry: kind 0 builds the terminal screen
 * and any other kind builds the preview screen. Route arguments come from entry.arguments and are
 * decoded with RouteUrls.decode. Each callback is built inside a group opened by composer.a0 and
 * closed by composer.endReplaceGroup(). It is reused from composer.rememberedValue() unless composer.h reports that its
 * captured object changed or the slot still holds Composer.Empty, and a rebuilt callback is stored with
 * composer.k0. The terminal screen's view model comes from the current ViewModelStoreOwner under
 * the key "terminal", through a factory that wraps a cached ViewModelCreator.
 */
package app.settings2

import androidx.navigation.NavHostController
import androidx.navigation.NavBackStackEntry
import androidx.compose.runtime.Composer
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.SavedStateHandle
import com.dalvaro.andcode.AndCodeApplication
import feature.TerminalScreen
import app.workspace.TerminalUiState
import app.workspace.TerminalViewModel
import preview.PreviewScreen
import references.TwoArgFunctionReference
import session.ViewModelCreator
import settings.AppSettings
import settings.previewOption
import terminal.TerminalKey
import ui.ApplicationAction
import ui.LambdaViewModelFactory
import ui.NavControllerCallback
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.compose.composeCall

// Composable content of the terminal route and the URL route; kind selects the route.
class TerminalRouteContent(
  val application: AndCodeApplication,
  val navController: NavHostController,
  val kind: Int,
) : (Any?, Any?, Any?, Any?) -> Any? {

  override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?): Any? = when (kind) {
    0 -> {
      val entry = p1 as NavBackStackEntry
      val composer = p2 as Composer
      // A missing bundle or argument yields null rather than failing.
      val directory = entry.arguments?.getString("directory")?.let(RouteUrls::decode)
      val savedState = entry.savedStateHandle
      val command = entry.arguments?.getString("command")?.let(RouteUrls::decode)
      // The startup command runs only once per back stack entry.
      val terminalCommand =
        if (command == null || savedState.get<Any>("terminalCommandConsumed") == true) {
          null
        } else {
          // The flag lives in the entry's SavedStateHandle, so every later composition of this
          // entry computes null and the command is handed to the creator only once.
          savedState["terminalCommandConsumed"] = true
          command
        }
      composer.startReplaceGroup(-1100425463)
      // `or` evaluates all three checks on every pass instead of stopping at the first one that is
      // true.
      val creatorChanged = composer.changedInstance(application) or composer.changed(directory) or composer.changed(terminalCommand)
      var creator = composer.rememberedValue()
      if (creatorChanged || creator === Composer.Empty) {
        creator = ViewModelCreator(application, directory, terminalCommand, 8)
        composer.updateRememberedValue(creator)
      }
      composer.endReplaceGroup()
      val factory = LambdaViewModelFactory(creator as () -> TerminalViewModel)
      composer.startReplaceableGroup(1729797275)
      val owner = composeCall(composer, 0) { LocalViewModelStoreOwner.current }
        ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
      // Owners without a default factory fall back to CreationExtras.Empty for creation extras.
      val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
      val viewModel = composeCall(composer, 0) { viewModel(TerminalViewModel::class, owner, "terminal", factory, extras) }
      composer.endReplaceGroup()
      val runtime = viewModel as TerminalViewModel
      // Presentation is re-read from runtime.state on each composition.
      val presentation = composeCall(composer, 0) { (runtime.state).collectAsState() }.value as TerminalUiState

      composer.startReplaceGroup(-1100415757)
      val openChanged = composer.changedInstance(runtime)
      var onOpen = composer.rememberedValue()
      if (openChanged || onOpen === Composer.Empty) {
        onOpen = TwoArgFunctionReference(2, runtime, TerminalViewModel::class.java, "open", "open(II)V", 0, 25)
        composer.updateRememberedValue(onOpen)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1100414054)
      val inputChanged = composer.changedInstance(runtime)
      var onInput = composer.rememberedValue()
      if (inputChanged || onInput === Composer.Empty) {
        // Kind 0 of TerminalFunctionReference copies the text into currentInput.
        onInput = TerminalFunctionReference(
          1, runtime, TerminalViewModel::class.java, "updateInput", "updateInput(Ljava/lang/String;)V", 0, 0,
        )
        composer.updateRememberedValue(onInput)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1100412299)
      val sendChanged = composer.changedInstance(runtime)
      var onSend = composer.rememberedValue()
      if (sendChanged || onSend === Composer.Empty) {
        onSend = NoArgFunctionReference(0, runtime, TerminalViewModel::class.java, "submit", "submit()V", 0, 5)
        composer.updateRememberedValue(onSend)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1100410794)
      val keyChanged = composer.changedInstance(runtime)
      var onKey = composer.rememberedValue()
      if (keyChanged || onKey === Composer.Empty) {
        // Kind 1 flushes pending input when the key requires it, then writes the key's sequence.
        onKey = TerminalFunctionReference(
          1, runtime, TerminalViewModel::class.java, "sendKey",
          "sendKey(Lcom/example/andcode/feature/terminal/TerminalKey;)V", 0, 1,
        )
        composer.updateRememberedValue(onKey)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1100409196)
      val pasteChanged = composer.changedInstance(runtime)
      var onPaste = composer.rememberedValue()
      if (pasteChanged || onPaste === Composer.Empty) {
        // Kind 2 writes any pending input first, then pastes, bracketed when the emulator has that
        // mode on.
        onPaste = TerminalFunctionReference(
          1, runtime, TerminalViewModel::class.java, "paste", "paste(Ljava/lang/String;)V", 0, 2,
        )
        composer.updateRememberedValue(onPaste)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1100407594)
      val restartChanged = composer.changedInstance(runtime)
      var onRestart = composer.rememberedValue()
      if (restartChanged || onRestart === Composer.Empty) {
        onRestart = NoArgFunctionReference(0, runtime, TerminalViewModel::class.java, "restart", "restart()V", 0, 6)
        composer.updateRememberedValue(onRestart)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1100405996)
      val clearChanged = composer.changedInstance(runtime)
      var onClear = composer.rememberedValue()
      if (clearChanged || onClear === Composer.Empty) {
        onClear = NoArgFunctionReference(0, runtime, TerminalViewModel::class.java, "clear", "clear()V", 0, 7)
        composer.updateRememberedValue(onClear)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1100404267)
      val navChanged = composer.changedInstance(navController)
      var openService = composer.rememberedValue()
      if (navChanged || openService === Composer.Empty) {
        openService = NavControllerCallback(navController, 5)
        composer.updateRememberedValue(openService)
      }
      composer.endReplaceGroup()

      // The nine callbacks are cast back to function types in exactly the order of
      // TerminalScreen's parameters; reordering either side breaks the casts.
      TerminalScreen(
        presentation,
        onOpen as (Int, Int) -> Unit,
        onInput as (String) -> Unit,
        onSend as () -> Unit,
        onKey as (TerminalKey) -> Unit,
        onPaste as (String) -> Unit,
        onRestart as () -> Unit,
        onClear as () -> Unit,
        openService as (String) -> Unit,
        composer,
        0,
      )
      Unit
    }

    else -> {
      val entry = p1 as NavBackStackEntry
      val composer = p2 as Composer
      // A missing url becomes an empty string through orEmpty below, so PreviewScreen always
      // receives a non-null string.
      val serviceUrl = entry.arguments?.getString("url")?.let(RouteUrls::decode)
      // Settings are observed as state, so previewOption follows changes on recomposition.
      val settings = composeCall(composer, 0) { (application.settings().updates).collectAsState() }
      val url = serviceUrl.orEmpty()
      val previewOption = (settings.value as AppSettings).previewOption

      composer.startReplaceGroup(-1100372804)
      val navChanged = composer.changedInstance(navController)
      var onBack = composer.rememberedValue()
      if (navChanged || onBack === Composer.Empty) {
        onBack = NavControllerAction(navController, 3)
        composer.updateRememberedValue(onBack)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1100375432)
      val applicationChanged = composer.changedInstance(application)
      var onAction = composer.rememberedValue()
      if (applicationChanged || onAction === Composer.Empty) {
        // Cached against application, so the action is rebuilt only if that object changes.
        onAction = ApplicationAction(application, 16)
        composer.updateRememberedValue(onAction)
      }
      composer.endReplaceGroup()

      PreviewScreen(
        url,
        onBack as () -> Unit,
        previewOption,
        onAction as () -> Unit,
        composer,
        0,
      )
      Unit
    }
  }
}
