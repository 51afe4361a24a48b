/*
 * Where one step of an agent's work stands (WorkStep.status): waiting, under way, done or failed.
 */
package app.ui

enum class StepStatus { PENDING, RUNNING, DONE, FAILED }
