/*
 * A three-argument callback taking a fraction, step text and agent; every variable value returns
 * Unit.
 */
package app.runtime2

import app.agent.Agent
internal class UnitFunction3(val variable: Int) :
  Function3<Float?, String, Agent, Unit> {

  override fun invoke(
    fraction: Float?,
    step: String,
    agent: Agent,
  ) = when (variable) {
    0 -> Unit
    else -> Unit }
}
