/*
 * Bundles many parameterless actions into one function object: kind selects the action, and
 * receiver is cast to the type that action needs. These types are a runtime manager or launcher,
 * the file browser, a terminal session or the code editor. A receiver of the wrong type for its
 * kind throws ClassCastException. Kind 0 returns a Boolean and every other kind returns Unit.
 */
package app.settings2

import androidx.lifecycle.viewModelScope
import app.chat.normalizePath
import app.runtime2.LocalRuntimeLauncher
import app.runtime2.LocalRuntimeManager
import app.runtime2.startRuntimeService as startRuntimeServiceDefault
import app.workspace.CodeViewModel
import app.workspace.FileBrowserViewModel
import app.workspace.ReloadFileJob
import app.workspace.SaveFileJob
import app.workspace.TerminalAction
import app.workspace.TerminalSession
import app.workspace.TerminalStatus
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ActionLambda(val receiver: Any, val kind: Int) : () -> Any {

  override fun invoke(): Any {
    when (kind) {
      0 -> {
        val metadata = (receiver as LocalRuntimeManager).readMetadata()
        // Null metadata yields false rather than throwing.
        return metadata?.hasFullDevelopmentTools() == true
      }
      1 -> {
        val service = receiver as LocalRuntimeLauncher
        val context = service.context
        startRuntimeServiceDefault(context, "com.example.andcode.local.DELETE")
      }

      2 -> {
        val vm = receiver as FileBrowserViewModel
        val current = vm.uiState.value.path
        vm.setPath(current)
        vm.refresh()
      }

      3 -> {
        val vm = receiver as FileBrowserViewModel
        val current = vm.uiState.value.path
        val clean = current.normalizePath()
        // For /src/app the parent is /src and the root stays /; a path without a slash is kept
        // whole by substringBeforeLast before normalizing.
        val parent = if (clean == "/") {
          "/"
        } else {
          clean.substringBeforeLast('/', clean).normalizePath()
        }
        // When the parent equals the current path, as at a root already written as /, setPath is
        // skipped.
        if (parent != current) vm.setPath(parent)
      }

      4 -> (receiver as FileBrowserViewModel).refresh()
      5 -> {
        val vm = receiver as TerminalSession
        val session = vm.session()
        if (session != null) {
          // The input is sent with a carriage return and cleared only when a session exists;
          // without one, the typed text is kept.
          session.sendText(vm.state.value.currentInput + "\r")
          vm.state.update { it.copy(currentInput = "") }
        }
      }

      6 -> {
        val vm = receiver as TerminalSession
        val status = vm.state.value.status
        // A restart happens only after the terminal has exited or failed, and TerminalAction(5) is
        // dispatched before it.
        if (status == TerminalStatus.EXITED || status == TerminalStatus.FAILED) {
          vm.dispatch(TerminalAction(5))
          vm.restart()
        }
      }
      7 -> (receiver as TerminalSession).dispatch(TerminalAction(4))
      8 -> {
        val vm = receiver as CodeViewModel
        val path = vm.pathInfo ?: return Unit
        // Saving is set before the job launches, so a second call that arrives before the save
        // finishes returns here instead of starting another save.
        if (vm.state.value.takeIf { it.dirty && !it.saving && !it.loading } == null) return Unit
        vm.state.update { it.copy(saving = true, error = null) }
        vm.viewModelScope.launch {
          SaveFileJob(vm, path).save()
        }
      }
      9 -> {
        val vm = receiver as CodeViewModel
        val path = vm.pathInfo ?: return Unit
        // The state is captured before closed is set, and the job gets that snapshot; a second
        // call sees closed and returns.
        val current = vm.state.value.takeIf { it.hasEdits() && !it.closed } ?: return Unit
        vm.state.update { it.copy(closed = true, error = null) }
        vm.viewModelScope.launch {
          ReloadFileJob(vm, path, current).run()
        }
      }
      else -> {
        val vm = receiver as CodeViewModel
        // A closed editor keeps its state.
        vm.state.update {
          if (it.closed) {
            it
          } else {
            it.copy(
              loading = false,
              content = "",
              savedContent = "",
              error = null,
            )
          }
        }
      }
    }
    return Unit
  }
}
