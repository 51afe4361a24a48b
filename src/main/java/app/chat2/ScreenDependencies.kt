/*
 * What the project list destination builds its view model from: the connected backends whose
 * projects it lists.
 */
package app.chat2

typealias ScreenDependencies = app.connection.ConnectionRepository
