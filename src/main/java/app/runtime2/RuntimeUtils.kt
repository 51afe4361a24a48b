/*
 * Helpers over one runtime's catalog state (app.session.RuntimeCatalogState) that SessionManager and
 * its refreshers use: whether a list has items, the sessions or catalog the state holds for a given
 * runtime, whether a fetched catalog should replace the shown one, and an error's text.
 */
package app.runtime2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.filled.DataObject
import androidx.compose.ui.graphics.vector.ImageVector
import app.session.ActiveChatSession
import app.session.RuntimeCatalogState
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.ProviderCatalog
import org.json.JSONObject
import java.io.File

object RuntimeUtils {
    // The terminal row icon of the router settings card (settings/RouterSettingsContent).
    @JvmStatic
    fun terminalIcon(): ImageVector = Icons.Filled.Terminal

    /** The file list's data-file icon (files/FileIcons). */
    @JvmStatic
    fun dataObjectIcon(): ImageVector = Icons.Filled.DataObject

    // The settings section card's notification row icon and its power-row icon cache (settings/SettingsScreenContent).
    @JvmStatic
    fun notificationsIcon(): ImageVector = Icons.Filled.Notifications

    @JvmField
    var iconCacheI: ImageVector? = null

    /** Decodes [bytes] with the power-of-two sample size that brings the longer side down to [maxSize] at most; null when not an image. */
    fun decodeSampledBitmap(bytes: ByteArray, maxSize: Int): android.graphics.Bitmap? {
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSize) sample *= 2
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size, android.graphics.BitmapFactory.Options().apply { inSampleSize = sample })
    }

    fun hasItems(items: Collection<*>?): Boolean = !items.isNullOrEmpty()

    /** The sessions [state] holds for [runtime]; none when the state belongs to another runtime. */
    fun sessionsFor(state: RuntimeCatalogState, runtime: ActiveChatSession): List<OpenCodeSession> =
        if (state.runtime?.id == runtime.id) state.sessions else emptyList()

    /** The provider catalog [state] holds for [runtime]; an empty one when the state belongs to another runtime. */
    fun catalogFor(state: RuntimeCatalogState, runtime: ActiveChatSession): ProviderCatalog =
        if (state.runtime?.id == runtime.id) state.providers else ProviderCatalog()

    fun selectedCatalog(state: RuntimeCatalogState, runtime: ActiveChatSession): ProviderCatalog = catalogFor(state, runtime)

    /** A fetched catalog replaces the shown one when it differs from it. */
    fun shouldReplace(current: ProviderCatalog, fetched: ProviderCatalog): Boolean = current != fetched

    fun catalogChanged(current: ProviderCatalog, fetched: ProviderCatalog): Boolean = shouldReplace(current, fetched)

    /** [state] with [sessions] as its list: the list is no longer pending and its earlier error is gone. */
    fun withSessions(state: RuntimeCatalogState, sessions: List<OpenCodeSession>): RuntimeCatalogState =
        state.copy(sessions = sessions, sessionsPending = false, sessionsError = null)

    /** The error's own message, or [fallback] when it has none (or there is no error). */
    fun describeError(fallback: String, error: Throwable?): String =
        error?.message?.takeUnless { it.isBlank() } ?: fallback

    @JvmStatic
    fun writeStateJson(statusFile: File, state: String) = app.runtime2.writeStateJson(statusFile, state)

    /** A project's actions bar (app/dispatch2/ProjectActionsBar.kt), as the workspace page shows it. */
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun ProjectActionsBar(state: app.dispatch2.ProjectActionsUiState, viewModel: app.dispatch2.ProjectActionsViewModel) =
        app.dispatch2.ProjectActionsBar(state, viewModel)
}

/** Writes [state] ("user" or "agent") as the browser status file's "state", making its folder first. */
fun writeStateJson(statusFile: File, state: String) {
    statusFile.parentFile?.mkdirs()
    statusFile.writeText(JSONObject().put("state", state).toString())
}
