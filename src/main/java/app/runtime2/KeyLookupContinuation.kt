/*
 * Loads whatever value is stored under key in the holder's process-manager storage.
 */
package app.runtime2

suspend fun lookupKey(holder: SessionHolder, key: String): Any? = holder.processManager.storage.load(key)
