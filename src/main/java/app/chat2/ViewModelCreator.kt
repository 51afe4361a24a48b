/*
 * The name the usage route (workspace/ScreenLambda) builds its view model by: the shared provider,
 * whose case 7 is the usage route's UsageViewModel over the sessions the app tracks.
 */
package app.chat2

typealias ViewModelCreator = ServiceProvider
