/*
 * Gives a process's next output line, null at its end (ModelListFetcher pulls the CLI's replies
 * through it).
 */
package app.dispatch2

typealias TaskRunner = () -> String?
