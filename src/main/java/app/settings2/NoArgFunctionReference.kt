/*
 * Bound no-argument references to the terminal session's methods (the terminal route's send,
 * restart and clear buttons); kind selects the method.
 */
package app.settings2

import app.workspace.TerminalViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

class NoArgFunctionReference(
  arity: Int,
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int,
  val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {

  override fun invoke(): Any? {
    val runtime = receiver as TerminalViewModel
    when (kind) {
      5 -> runtime.submit()
      6 -> runtime.restart()
      else -> runtime.clearScreen()
    }
    return Unit
  }
}
