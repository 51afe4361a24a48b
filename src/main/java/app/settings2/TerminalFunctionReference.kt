/*
 * Dispatches a single-argument call on kind. Kind 0 stores text as the terminal's current input, 1
 * writes a key sequence, 2 pastes text, and any other kind sets an authorization code. Every state
 * change reads the flow, builds a copy and repeats until compareAndSet accepts the pair. Terminal writes
 * need runtime.session() to be non-null; otherwise the call does nothing.
 */
package app.settings2

import feature.AuthorizationUiState
import feature.AuthorizationViewModel
import app.workspace.TerminalUiState
import app.workspace.TerminalViewModel
import kotlin.jvm.internal.FunctionReferenceImpl
import terminal.TerminalKey

// Bound one-argument references to view model methods; kind selects the method.
class TerminalFunctionReference(
  arity: Int,
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int,
  val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

  override fun invoke(p0: Any?): Any? = when (kind) {
    0 -> {
      val text = p0 as String
      val runtime = receiver as TerminalViewModel
      while (true) {
        val flow = runtime.mutableState
        val prev = flow.value
        val updated = (prev as TerminalUiState).copy(currentInput = text)
        if (flow.compareAndSet(prev, updated)) break
      }
      Unit
    }

    1 -> {
      val keyEvent = p0 as TerminalKey
      val runtime = receiver as TerminalViewModel
      val seat = runtime.session()
      if (seat != null) {
        val flow = runtime.mutableState
        val input = (flow.value as TerminalUiState).currentInput
        // Pending input is written and cleared before the key's own sequence, so the key arrives
        // after the text. Keys whose flushesInput is false leave the input untouched.
        if (keyEvent.flushesInput && input.isNotEmpty()) {
          seat.write(input)
          while (true) {
            val prev = flow.value
            val updated = (prev as TerminalUiState).copy(currentInput = "")
            if (flow.compareAndSet(prev, updated)) break
          }
        }
        seat.write(keyEvent.sequence)
      }
      Unit
    }

    2 -> {
      val text = p0 as String
      val runtime = receiver as TerminalViewModel
      if (text.isNotEmpty()) {
        val seat = runtime.session()
        if (seat != null) {
          val input = (runtime.mutableState.value as TerminalUiState).currentInput
          // Typed but unsent input goes out before the pasted text, keeping the order in which the
          // user entered both.
          if (input.isNotEmpty()) {
            seat.write(input)
            val flow = runtime.mutableState
            while (true) {
              val prev = flow.value
              val updated = (prev as TerminalUiState).copy(currentInput = "")
              if (flow.compareAndSet(prev, updated)) break
            }
          }
          // Read under emulatorLock; a null emulator counts as not being in bracketed paste mode.
          val paste = synchronized(runtime.emulatorLock) {
            runtime.emulator?.bracketedPasteMode == true
          }
          // In bracketed mode CRLF becomes LF and ESC characters are removed, so the pasted text
          // cannot contain the closing marker. Otherwise every line break becomes CR, so
          // "a\r\nb\nc" is sent as "a\rb\rc".
          seat.write(
            if (paste) {
              "\u001b[200~" + text.replace("\r\n", "\n").replace("\u001b", "") + "\u001b[201~"
            } else {
              text.replace("\r\n", "\r").replace("\n", "\r")
            },
          )
        }
      }
      Unit
    }

    else -> {
      val authCode = p0 as String
      val authorization = receiver as AuthorizationViewModel
      while (true) {
        val flow = authorization.mutableState
        val prev = flow.value as AuthorizationUiState
        // While inactive or busy, prev is handed back unchanged, so the code is ignored.
        val next = if (!prev.active || prev.busy) prev else prev.copy(currentInput = authCode)
        if (flow.compareAndSet(prev, next)) break
      }
      Unit
    }
  }
}
