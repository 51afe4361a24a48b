/*
 * The backend CachedDelegate keeps with the port and password it was opened for: the connection to
 * the local runtime's server (ProviderRegistry keeps the same three together).
 */
package app.runtime2

typealias Backend2 = connection.ProfileConnection
