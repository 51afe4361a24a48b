/*
 * Pairs a step's label with its status, one entry of WorkState.steps.
 */
package app.actions

import app.ui.StepStatus

data class WorkStep(val label: String, val status: StepStatus, )
