/*
 * Renders one of two navigation routes from a back stack entry: kind 0 builds the terminal screen
 * and any other kind builds the preview screen. Route arguments come from entry.g() and are
 * decoded with RouteUrls.decode. Each callback is built inside a group opened by composer.a0 and
 * closed by composer.q(false). It is reused from composer.P() unless composer.h reports that its
 * captured object changed or the slot still holds m_2.a, and a rebuilt callback is stored with
 * composer.k0. The terminal screen's view model comes from the current ViewModelStoreOwner under
 * the key "terminal", through a factory that wraps a cached ViewModelCreator.
 */
package app.settings2

import F1.I_2
import F1.l_2
import S.d_2
import S.m_2
import S.r_2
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
import terminal.TerminalKey
import ui.ApplicationAction
import ui.LambdaViewModelFactory
import ui.NavControllerCallback

// Composable content of the terminal route and the URL route; kind selects the route.
class TerminalRouteContent(
  val application: AndCodeApplication,
  val navController: I_2,
  val kind: Int,
) : (Any?, Any?, Any?, Any?) -> Any? {

  override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?): Any? = when (kind) {
    0 -> {
      val entry = p1 as l_2
      val composer = p2 as r_2
      // A missing bundle or argument yields null rather than failing.
      val directory = entry.g()?.getString("directory")?.let(RouteUrls::decode)
      val savedState = entry.r.value as SavedStateHandle
      val command = entry.g()?.getString("command")?.let(RouteUrls::decode)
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
      composer.a0(-1100425463)
      // `or` evaluates all three checks on every pass instead of stopping at the first one that is
      // true.
      val creatorChanged = composer.h(application) or composer.f(directory) or composer.f(terminalCommand)
      var creator = composer.P()
      if (creatorChanged || creator === m_2.a) {
        creator = ViewModelCreator(application, directory, terminalCommand, 8)
        composer.k0(creator)
      }
      composer.q(false)
      val factory = LambdaViewModelFactory(creator as () -> TerminalViewModel)
      composer.b0(1729797275)
      val owner = D1.b_2.a(composer)
        ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
      // Owners without a default factory fall back to C1.a_2.b for creation extras.
      val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else C1.a_2.b
      val viewModel = g3.b_2.K(TerminalViewModel::class, owner, "terminal", factory, extras, composer)
      composer.q(false)
      val runtime = viewModel as TerminalViewModel
      // Presentation is re-read from runtime.state on each composition.
      val presentation = d_2.z(runtime.state, composer).getValue() as TerminalUiState

      composer.a0(-1100415757)
      val openChanged = composer.h(runtime)
      var onOpen = composer.P()
      if (openChanged || onOpen === m_2.a) {
        onOpen = TwoArgFunctionReference(2, runtime, TerminalViewModel::class.java, "open", "open(II)V", 0, 25)
        composer.k0(onOpen)
      }
      composer.q(false)

      composer.a0(-1100414054)
      val inputChanged = composer.h(runtime)
      var onInput = composer.P()
      if (inputChanged || onInput === m_2.a) {
        // Kind 0 of TerminalFunctionReference copies the text into currentInput.
        onInput = TerminalFunctionReference(
          1, runtime, TerminalViewModel::class.java, "updateInput", "updateInput(Ljava/lang/String;)V", 0, 0,
        )
        composer.k0(onInput)
      }
      composer.q(false)

      composer.a0(-1100412299)
      val sendChanged = composer.h(runtime)
      var onSend = composer.P()
      if (sendChanged || onSend === m_2.a) {
        onSend = NoArgFunctionReference(0, runtime, TerminalViewModel::class.java, "submit", "submit()V", 0, 5)
        composer.k0(onSend)
      }
      composer.q(false)

      composer.a0(-1100410794)
      val keyChanged = composer.h(runtime)
      var onKey = composer.P()
      if (keyChanged || onKey === m_2.a) {
        // Kind 1 flushes pending input when the key requires it, then writes the key's sequence.
        onKey = TerminalFunctionReference(
          1, runtime, TerminalViewModel::class.java, "sendKey",
          "sendKey(Lcom/example/andcode/feature/terminal/TerminalKey;)V", 0, 1,
        )
        composer.k0(onKey)
      }
      composer.q(false)

      composer.a0(-1100409196)
      val pasteChanged = composer.h(runtime)
      var onPaste = composer.P()
      if (pasteChanged || onPaste === m_2.a) {
        // Kind 2 writes any pending input first, then pastes, bracketed when the emulator has that
        // mode on.
        onPaste = TerminalFunctionReference(
          1, runtime, TerminalViewModel::class.java, "paste", "paste(Ljava/lang/String;)V", 0, 2,
        )
        composer.k0(onPaste)
      }
      composer.q(false)

      composer.a0(-1100407594)
      val restartChanged = composer.h(runtime)
      var onRestart = composer.P()
      if (restartChanged || onRestart === m_2.a) {
        onRestart = NoArgFunctionReference(0, runtime, TerminalViewModel::class.java, "restart", "restart()V", 0, 6)
        composer.k0(onRestart)
      }
      composer.q(false)

      composer.a0(-1100405996)
      val clearChanged = composer.h(runtime)
      var onClear = composer.P()
      if (clearChanged || onClear === m_2.a) {
        onClear = NoArgFunctionReference(0, runtime, TerminalViewModel::class.java, "clear", "clear()V", 0, 7)
        composer.k0(onClear)
      }
      composer.q(false)

      composer.a0(-1100404267)
      val navChanged = composer.h(navController)
      var openService = composer.P()
      if (navChanged || openService === m_2.a) {
        openService = NavControllerCallback(navController, 5)
        composer.k0(openService)
      }
      composer.q(false)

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
      val entry = p1 as l_2
      val composer = p2 as r_2
      // A missing url becomes an empty string through orEmpty below, so PreviewScreen always
      // receives a non-null string.
      val serviceUrl = entry.g()?.getString("url")?.let(RouteUrls::decode)
      // Settings are observed as state, so previewOption follows changes on recomposition.
      val settings = d_2.z(application.appContainer.settings, composer)
      val url = serviceUrl.orEmpty()
      val previewOption = (settings.getValue() as AppSettings).previewOption

      composer.a0(-1100372804)
      val navChanged = composer.h(navController)
      var onBack = composer.P()
      if (navChanged || onBack === m_2.a) {
        onBack = NavControllerAction(navController, 3)
        composer.k0(onBack)
      }
      composer.q(false)

      composer.a0(-1100375432)
      val applicationChanged = composer.h(application)
      var onAction = composer.P()
      if (applicationChanged || onAction === m_2.a) {
        // Cached against application, so the action is rebuilt only if that object changes.
        onAction = ApplicationAction(application, 16)
        composer.k0(onAction)
      }
      composer.q(false)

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
