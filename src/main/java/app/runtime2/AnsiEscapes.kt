/*
 * Terminal control sequences in a process's output: CSI sequences such as colours and cursor moves
 * (ESC [ ... final byte) and OSC sequences such as window titles (ESC ] ... BEL or ESC \).
 */
package app.runtime2

internal val ansiEscapeRegex = Regex("\u001B\\[[0-?]*[ -/]*[@-~]|\u001B\\][^\u0007\u001B]*(\u0007|\u001B\\\\)")
