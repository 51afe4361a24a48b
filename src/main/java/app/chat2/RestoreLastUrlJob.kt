/*
 * Runs on each route change and stores the new route as the previous one. Only on a move from a
 * guest-browser route to "chat" while a restore is pending does it use up that flag and reopen the
 * guest panel, preferring a saved http(s) URL over the panel's own.
 */
package app.chat2

import android.content.Context
import androidx.compose.runtime.MutableState
import panels.GuestBrowserPanel
import panels.PanelOpen
import panels.PanelState

/**
 * Restores the last saved guest-browser URL when navigating from the guest browser to chat.
 */
internal suspend fun restoreLastUrlJob(
    currentRoute: String,
    context: Context,
    routeProvider: MutableState<String?>,
    pendingRestore: MutableState<Boolean>,
    currentPage: MutableState<PanelState>,
    intent: MutableState<PanelState>,
) {
    val route = routeProvider.value
    val isGuestBrowser = route?.startsWith("guest-browser") == true
    val isChat = currentRoute == "chat"
    // The previous route is updated before the early return, so every call records it.
    routeProvider.value = currentRoute

    if (!isGuestBrowser || !isChat || !pendingRestore.value) {
        return
    }

    // The flag is cleared before the panel check, so a restore is used up even when the open panel
    // is not a guest browser.
    pendingRestore.value = false
    val guestPage = (currentPage.value as? PanelOpen)?.panel as? GuestBrowserPanel ?: return
    val prefs =
        context.applicationContext.getSharedPreferences("guest_browser", Context.MODE_PRIVATE)
    val saved =
        runCatching { prefs.getString("last_url", null) }
            .getOrNull()
            ?.takeIf { it.startsWith("https://", ignoreCase = true) || it.startsWith("http://", ignoreCase = true) }
    val url = saved ?: guestPage.url
    setFlag(intent, currentPage, guestPage.copy(url = url))
}
