/*
 * The device's network service discovery manager as the server discovery receives it: nsd is the
 * system NsdManager, held untyped as the app's value supplier hands out system services. The
 * discovery listener resolves found services through it and the stop action ends discovery on it.
 */
package app.net

class NsdHolder(val nsd: Any)
