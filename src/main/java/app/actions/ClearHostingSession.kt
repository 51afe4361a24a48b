/*
 * Signs out by removing the stored key, the provider entry, the hidden credential and all
 * preferences, then sets SignedOutUser and calls onKeyChanged so observers react.
 */
package app.actions

/** Keluar dari hosting dan hapus kunci serta preferensi yang tersimpan. */
internal suspend fun clearHostingSession(state: HostingProvider) {
    state.authChecker.setKey("bangunweb", null)
    state.providerRegistry.remove("bangunweb")
    state.preferenceStore.prefs.edit().remove("bangunweb_hosting_key").apply()
    // SharedPreferences performs clear before the puts of the same edit, so the cleanup flag
    // survives the wipe; apply writes to disk asynchronously.
    state.prefs.edit()
        .clear()
        .putBoolean("cleanup", true)
        .apply()
    state.modelsState.value = SignedOutUser
    state.onKeyChanged()
}
