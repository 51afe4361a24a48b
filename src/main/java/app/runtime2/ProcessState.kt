/*
 * The state of a process the app started; ExitedState carries its exit code.
 */
package app.runtime2

interface ProcessState
